package com.dorsator.mubbl.timezone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the time-zone XML answer EarthTools asks for:
 * &lt;TimeZoneResponse&gt;&lt;status&gt;OK&lt;/status&gt;&lt;raw_offset&gt;-28800.0&lt;/raw_offset&gt;&lt;dst_offset&gt;3600.0&lt;/dst_offset&gt;...
 * (offsets in seconds).
 */
public class EarthToolsXmlHandler extends DefaultHandler {

	private final StringBuilder mText = new StringBuilder();
	private String mStatus;
	private double mRawOffset;
	private double mDstOffset;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = mText.toString().trim();
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("status")) {
			mStatus = text;
		} else if (name.equals("raw_offset")) {
			mRawOffset = Double.parseDouble(text);
		} else if (name.equals("dst_offset")) {
			mDstOffset = Double.parseDouble(text);
		}
	}

	/** The zone's offset from UTC now, in whole hours. */
	public int getOffset() {
		if (!"OK".equals(mStatus)) {
			throw new IllegalStateException("Time zone status " + mStatus);
		}
		return (int) ((mRawOffset + mDstOffset) / 3600);
	}
}
