package de.gardavia.android.app.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Part of the JVM host, not of the app: Android's SAX parser reports element local names as the
 * SVG library expects, the JDK's only when namespace aware, so this factory (named by the
 * javax.xml.parsers.SAXParserFactory property in surefire's argLine) always is.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance, not newInstance: newInstance reads the
	 * javax.xml.parsers.SAXParserFactory property, which names this class, so every instance would
	 * create another one without end.
	 */
	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		// Set only here. Calling setNamespaceAware(false) on this factory changes its own
		// inherited flag, which newSAXParser never reads, so the delegate stays namespace aware.
		delegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return delegate.newSAXParser();
	}

	/**
	 * Features go to the delegate because the delegate builds every parser.
	 */
	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
