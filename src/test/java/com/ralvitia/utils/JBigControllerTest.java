/*
 * Runs the servlet context from jbig-servlet.xml through MockMvc and shares one MockHttpSession
 * across requests, so a slip posted to /image.do is visible to later /show.do and
 * /downloadImage.do calls. setUp posts the hex signature with whitespace inserted and part of it
 * lowercased. The tests then check that the session keeps the signature intact and that /show.do
 * draws the decoded pixels at (100, 700). They also check that unreadable or missing input leaves
 * that spot white and that the download is named after MCHT_NO.
 */
package com.ralvitia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/jbig-servlet.xml")
public class JBigControllerTest {

	/**
	 * Hex text posted as CHECK_IMAGE. showDrawsTheSignature decodes this same string with
	 * JBigUtil, so any edit must stay decodable by the JBIG2 reader.
	 */
	static final String SIG = "974A42320D0A1A0A01000000010000000030000100000013000000600000002000000000000000000000000000000127000100000043000000600000002000000000000000000001FF3D93E4323DEF41FA746CBF1484793F923DEFEB87FD91F77830FD60FEF6FD6FEF5F594697908F43FE185C4447FC00400400000002310001000000000000000333000000000000";

	@Autowired
	WebApplicationContext context;

	MockMvc mvc;

	MockHttpSession session;

	@Before
	public void setUp() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		// A fresh session for each test. Only requests that pass this session see the posted slip.
		session = new MockHttpSession(context.getServletContext());
		// Splitting at character 100, inserting a newline and spaces, and lowercasing the rest
		// gives input that the controller must normalise.
		postSlip(SIG.substring(0, 100) + "\n  " + SIG.substring(100).toLowerCase());
	}

	void postSlip(String signature) throws Exception {
		mvc.perform(post("/image.do").session(session).param("MCHT_NO", "898").param("MCHT_NAME", "商户")
				.param("CARD_NO", "6222").param("TRANS_TYPE", "SALE").param("DATE_TIME", "20261212")
				.param("AMOUNT", "1.00").param("REFERENCE", "ref").param("CHECK_IMAGE", signature))
				.andExpect(redirectedUrl("img.do"));
	}

	BufferedImage show() throws Exception {
		// Fails unless the response content type is image/png. It then parses the bytes with
		// ImageIO so that single pixels can be read.
		byte[] png = mvc.perform(get("/show.do").session(session)).andExpect(content().contentType("image/png"))
				.andReturn().getResponse().getContentAsByteArray();
		return ImageIO.read(new ByteArrayInputStream(png));
	}

	@Test
	public void pagesForwardToTheirViews() throws Exception {
		mvc.perform(get("/index.do")).andExpect(forwardedUrl("/WEB-INF/jsp/index.jsp"));
		mvc.perform(get("/img.do")).andExpect(forwardedUrl("/WEB-INF/jsp/img.jsp"));
	}

	@Test
	public void imageKeepsTheSignatureWithoutWhitespace() {
		// Uppercasing first accepts either case from the controller, so this checks only that
		// whitespace was removed and every hex digit survived.
		assertEquals(SIG, ((String) session.getAttribute(BaseController.CHECK_IMAGE)).toUpperCase());
		assertEquals("商户", session.getAttribute(BaseController.MCHT_NAME));
	}

	@Test
	public void showDrawsTheSignature() throws Exception {
		BufferedImage slip = show();
		BufferedImage signature = JBigUtil.jbig2Image(JBigUtil.hexStr2ByteArray(SIG));
		int black = 0;
		// Compares a 96 by 32 region, offset by (100, 700) in the slip. The loop assumes the
		// decoded image is at least that size.
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 96; x++) {
				assertEquals(signature.getRGB(x, y), slip.getRGB(100 + x, 700 + y));
				black += slip.getRGB(100 + x, 700 + y) == 0xFF000000 ? 1 : 0;
			}
		}
		// Matching pixels could pass if both images were blank, so at least one opaque black pixel
		// is required.
		assertNotEquals(0, black);
	}

	@Test
	public void unreadableSignatureLeavesTheSlip() throws Exception {
		// The single byte from "00" is expected not to decode. The pixel at (100, 700) must
		// therefore stay opaque white.
		postSlip("00");
		assertEquals(0xFFFFFFFF, show().getRGB(100, 700));
	}

	@Test
	public void missingFieldsLeaveABlankSlip() throws Exception {
		// Replaces the session that setUp filled, so no slip attributes exist. The download must
		// still answer 200, and a post with no parameters must still redirect.
		session = new MockHttpSession(context.getServletContext());
		mvc.perform(get("/downloadImage.do").session(session)).andExpect(status().isOk());
		mvc.perform(post("/image.do").session(session)).andExpect(redirectedUrl("img.do"));
		assertEquals(0xFFFFFFFF, show().getRGB(100, 700));
	}

	@Test
	public void downloadNamesTheAttachment() throws Exception {
		// The file name comes from the MCHT_NO value 898 that setUp posts.
		mvc.perform(get("/downloadImage.do").session(session))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"898.png\""));
	}
}
