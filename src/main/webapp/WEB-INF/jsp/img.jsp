<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<img src="show.do"><br>
<a href="downloadImage.do">下载</a>
</body>
</html>
