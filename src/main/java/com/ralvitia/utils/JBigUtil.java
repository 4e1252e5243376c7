/*
 * Turns hex text into bytes and decodes those bytes as a JBIG2 image with the PDFBox JBIG2 reader;
 * the output of hexStr2ByteArray is the input jbig2Image expects.
 */
package com.ralvitia.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JBigUtil {

	private static final Logger log = LoggerFactory.getLogger(JBigUtil.class);

	public static byte[] hexStr2ByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each two-character pair becomes one byte, so "FF" casts to -1. Upper and lower case
			// both parse, an odd trailing character is ignored, and a non-hex pair throws
			// NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static BufferedImage jbig2Image(byte[] data) {
		try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
			reader.setInput(input);
			// Only the first page, index 0, is decoded.
			return reader.read(0);
		} catch (Exception e) {
			log.error("", e);
			// Every decoding failure ends here, so callers must check for null.
			return null;
		}
	}
}
