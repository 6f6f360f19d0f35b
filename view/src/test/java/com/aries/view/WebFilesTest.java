package com.aries.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nhncorp.lucy.security.xss.XssSaxFilter;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class WebFilesTest {
	static final Path WEBAPP = Paths.get("src/main/webapp");

	@Test
	void everyClassTheDescriptorsNameLoads() throws Exception {
		int named = 0;
		for (String file : new String[] { "WEB-INF/web.xml", "WEB-INF/aries.tld" }) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(WEBAPP.resolve(file).toFile());
			for (String element : new String[] { "listener-class", "filter-class", "servlet-class", "tag-class" }) {
				NodeList classes = document.getElementsByTagName(element);
				for (int i = 0; i < classes.getLength(); i++, named++) {
					Class.forName(classes.item(i).getTextContent().trim(), false, getClass().getClassLoader());
				}
			}
		}
		assertTrue(named >= 14);
	}

	@Test
	void boardFilterDropsActiveContentAndKeepsMarkup() {
		String filtered = XssSaxFilter.getInstance("lucy-xss-report.xml")
				.doFilter("<table><tr><td onclick=\"x()\">1</td></tr></table><script>alert(1)</script><a href=\"javascript:x()\">a</a><iframe src=\"y\"></iframe>");
		assertTrue(filtered.startsWith("<table><tr>") && filtered.contains("<td>1</td></tr></table>"), filtered);
		assertFalse(filtered.contains("<script"), filtered);
		assertFalse(filtered.contains("<iframe"), filtered);
		assertTrue(filtered.contains("<a>a</a>"), filtered);
	}
}
