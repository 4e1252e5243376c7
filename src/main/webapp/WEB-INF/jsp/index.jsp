<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
<form action="image.do" method="post">
<% for (String name : new String[] { "MCHT_NO", "MCHT_NAME", "AMOUNT", "TERMINAL_NO", "OPERATOR_NO", "CARD_NO", "TRANS_TYPE",
		"EXP_DATE", "BATCH_NO", "VOUCHE_NO", "AUTH_NO", "DATE_TIME", "REF_NO", "REFERENCE", "NO" }) { %>
<%= name %> <input name="<%= name %>"><br>
<% } %>
CHECK_IMAGE <textarea name="CHECK_IMAGE" rows="6" cols="80"></textarea><br>
<input type="submit">
</form>
</body>
</html>
