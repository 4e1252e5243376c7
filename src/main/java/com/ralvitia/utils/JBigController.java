/*
 * Web endpoints that collect the data for the picture and then serve it. image.do copies request
 * parameters into the session and redirects to img.do. show.do and downloadImage.do then render
 * from that session data through the inherited writeImageToStream. If the image endpoints are
 * called before image.do, the text fields are drawn empty.
 */
package com.ralvitia.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class JBigController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(JBigController.class);

	@RequestMapping("/index.do")
	public String init() {
		return "index";
	}

	/**
	 * Stores every parameter even when it is absent, so a later call clears values left in the
	 * session by an earlier one.
	 */
	@RequestMapping("/image.do")
	public String show(HttpServletRequest req, HttpServletResponse resp) {
		HttpSession session = req.getSession();

		session.setAttribute(MCHT_NO, req.getParameter(MCHT_NO));
		session.setAttribute(MCHT_NAME, req.getParameter(MCHT_NAME));
		session.setAttribute(AMOUNT, req.getParameter(AMOUNT));
		session.setAttribute(TERMINAL_NO, req.getParameter(TERMINAL_NO));
		session.setAttribute(OPERATOR_NO, req.getParameter(OPERATOR_NO));
		session.setAttribute(CARD_NO, req.getParameter(CARD_NO));
		session.setAttribute(TRANS_TYPE, req.getParameter(TRANS_TYPE));
		session.setAttribute(EXP_DATE, req.getParameter(EXP_DATE));
		session.setAttribute(BATCH_NO, req.getParameter(BATCH_NO));
		session.setAttribute(VOUCHE_NO, req.getParameter(VOUCHE_NO));
		session.setAttribute(AUTH_NO, req.getParameter(AUTH_NO));
		session.setAttribute(DATE_TIME, req.getParameter(DATE_TIME));
		session.setAttribute(REF_NO, req.getParameter(REF_NO));
		session.setAttribute(REFERENCE, req.getParameter(REFERENCE));
		
		// Strips all whitespace from the hex text, including inner spaces and line breaks, before
		// it is decoded. A missing parameter stays null.
		session.setAttribute(CHECK_IMAGE, StringUtils.trimAllWhitespace(req.getParameter(CHECK_IMAGE)));
		
		session.setAttribute(NO, req.getParameter(NO));

		log.info("收到参数===============>{}", req.getParameter(MCHT_NAME));

		// Redirects after storing, so a browser refresh re-requests img.do rather than
		// resubmitting the parameters.
		return "redirect:img.do";
	}
	
	@RequestMapping("/img.do")
	public String showImage() {
		return "img";
	}

	@RequestMapping("/downloadImage.do")
	protected String downloadImage(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		HttpSession session = req.getSession();
		// Reset clears any buffered output and headers before the download headers are set.
		resp.reset();
		String contentType = "application/octet-stream";
		resp.setContentType(contentType);
		// Make sure that the character encoding is set properly.
		resp.setCharacterEncoding("UTF-8");
		// The file name is the URL-encoded MCHT_NO value plus ".png". For example, "A B" becomes
		// "A+B.png", and a missing value gives ".png".
		resp.setHeader("Content-Disposition", new StringBuilder()
				.append("attachment; filename=\"")
				.append(URLEncoder.encode(
						Objects.toString(session.getAttribute(MCHT_NO), ""),
						"UTF-8")).append(".png\"").toString());

		writeImageToStream(resp, session);
		// Returns null because the body is already written to the response, so no view name is
		// given.
		return null;
	}

	@RequestMapping("/show.do")
	protected void drawImage(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		HttpSession session = req.getSession();
		// Sends the same picture inline as image/png, with no attachment header.
		resp.reset();
		resp.setContentType("image/png");

		writeImageToStream(resp, session);
	}
}
