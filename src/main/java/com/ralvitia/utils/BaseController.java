/*
 * Renders a picture for the current HTTP session and streams it as PNG. writeImageToStream calls
 * drawImage, which loads a background from the web application, writes selected session attributes
 * onto it as text at fixed pixel positions, and then overlays a second image decoded from the
 * CHECK_IMAGE attribute. The public string constants are the session attribute keys that a
 * subclass must fill beforehand, and they double as request parameter names there.
 */
package com.ralvitia.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseController {
	
	private static final long serialVersionUID = 1L;

	public static final String MCHT_NO = "MCHT_NO";
	public static final String MCHT_NAME = "MCHT_NAME";
	public static final String AMOUNT = "AMOUNT";
	public static final String TERMINAL_NO = "TERMINAL_NO";
	public static final String OPERATOR_NO = "OPERATOR_NO";
	public static final String CARD_NO = "CARD_NO";
	public static final String TRANS_TYPE = "TRANS_TYPE";
	public static final String EXP_DATE = "EXP_DATE";
	public static final String BATCH_NO = "BATCH_NO";
	public static final String VOUCHE_NO = "VOUCHE_NO";
	public static final String AUTH_NO = "AUTH_NO";
	public static final String DATE_TIME = "DATE_TIME";
	public static final String REF_NO = "REF_NO";
	public static final String REFERENCE = "REFERENCE";
	public static final String NO = "NO";

	private static final Logger log = LoggerFactory.getLogger(BaseController.class);

	public static final String CHECK_IMAGE = "CHECK_IMAGE";
	
	
	/**
	 * Writes the whole PNG and then closes the servlet stream, so callers must set headers and
	 * content type before calling and must not write to the response afterwards.
	 */
	protected void writeImageToStream(HttpServletResponse resp,
			HttpSession session) throws IOException {
		BufferedImage image = drawImage(session);
		ServletOutputStream outputStream = resp.getOutputStream();
		ImageIO.write(image, "PNG", outputStream);
		outputStream.close();
	}
	
	/**
	 * Draws on the loaded background itself rather than on a copy, so each call reads the resource
	 * again to start clean.
	 */
	private BufferedImage drawImage(HttpSession session) throws IOException {
		BufferedImage image = ImageIO.read(session.getServletContext().getResource("img/bgImg.png"));
		
		Graphics2D graphics = image.createGraphics();

		//设置颜色
		graphics.setColor(Color.black);

		Font font = null;
		// The font comes from the classpath at 15 points. Any failure, including a missing
		// resource, is logged and replaced by a system font of the same size, so drawing still
		// goes on.
		try (InputStream fontStream = getClass().getClassLoader().getResource("simsun.ttc").openStream()) {
			font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			font = font.deriveFont(Font.PLAIN, 15);
		} catch (Exception e) {
			log.error("", e);
			font = new Font("\u93c2\u677f\u756b\u6d63\ufffd", Font.PLAIN, 15);
		}
		
		log.info("\u701b\u693e\u7d8b\u935a\u5d87\u041e===>{}", font.getFontName());

		//设置字体
		graphics.setFont(font);

		// A missing attribute becomes an empty string, because drawString rejects null. Each field
		// has its own fixed baseline, for example the name at x 90 and y 160 and the amount at x
		// 140 and y 560.
		graphics.drawString(Objects.toString(session.getAttribute(MCHT_NAME), ""), 90, 160);
		graphics.drawString(Objects.toString(session.getAttribute(MCHT_NO), ""), 140, 180);
		graphics.drawString(Objects.toString(session.getAttribute(CARD_NO), ""), 140, 320);
		graphics.drawString(Objects.toString(session.getAttribute(TRANS_TYPE), ""), 140, 360);
		graphics.drawString(Objects.toString(session.getAttribute(DATE_TIME), ""), 300, 460);
		graphics.drawString(Objects.toString(session.getAttribute(AMOUNT), ""), 140, 560);
		graphics.drawString(Objects.toString(session.getAttribute(REFERENCE), ""), 140, 610);
		
		BufferedImage nameImg = drawNameImg(session);
		// The overlay goes on last, below the text at x 100 and y 700, and its transparent pixels
		// are filled white.
		graphics.drawImage(nameImg, 100, 700, Color.white, null);
		
		// The graphics context is released only after all drawing is done.
		graphics.dispose();

		return image;
	}

	// Decodes the hex-encoded JBIG2 image stored in the session
	private BufferedImage drawNameImg(HttpSession session) {
		return JBigUtil.jbig2Image(JBigUtil.hexStr2ByteArray(Objects.toString(session.getAttribute(CHECK_IMAGE), "")));
	}
	
}
