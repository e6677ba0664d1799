package com.gartavia.utils;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class JuHeXmlTools {

	/**
	 * @return the text of the first element named key in the asset file, or "" when there is none
	 */
	public static String readXmlMsg(Context context, String file, String key) {
		try {
			InputStream is = context.getAssets().open(file);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			is.close();
			NodeList nodes = doc.getElementsByTagName(key);
			if (nodes.getLength() > 0) {
				return nodes.item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
