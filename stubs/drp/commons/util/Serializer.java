/*
 * Stand-in for the outside library drp.commons.util, which no registry serves: only the member
 * that this project calls, doing its work with the JDK's XMLDecoder.
 */
package drp.commons.util;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class Serializer {

	/**
	 * Turns XML written in java.beans.XMLEncoder's form into the object that it describes, or
	 * null when the XML holds no object.
	 */
	public static Object xml2object(String xml, String encoding) throws UnsupportedEncodingException {
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(encoding)));
		try {
			return decoder.readObject();
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} finally {
			decoder.close();
		}
	}
}
