/*
 * Reads one or more XML event type catalogs through JAXB and merges them into a single catalog.
 * Each name is looked up on the classpath first, then as a file path. The first catalog parsed
 * becomes the result, and each later one is merged into it. During parsing, validation warnings
 * are logged and skipped, but errors stop the parse and come back as an unchecked
 * CatalogParseException.
 */
package com.cisco.smx.eventing.event.typecatalog;

import com.cisco.smx.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

public class EventTypeCatalogLoader
{
	static final String _clazz = EventTypeCatalogLoader.class.getName();

	@SuppressWarnings("serial")
	public static class CatalogParseException extends RuntimeException
	{
		/**
		 * Package-private, so only this package can create it. It wraps the JAXB failure as its
		 * cause.
		 */
		CatalogParseException(Exception e)
		{
			super(e);
		}
	}
	private EventTypeCatalogLoader()
	{
	}

	/**
	 * A classpath resource wins over a file with the same name. If neither exists, FileInputStream
	 * throws FileNotFoundException.
	 */
	private static InputStream getCatalogInputStream(String fileName)
			throws FileNotFoundException
	{
		// try finding the file as a classloader resource
		InputStream in = EventTypeCatalogLoader.class.getClassLoader()
				.getResourceAsStream(fileName);
		if (in != null)
		{
			return in;
		}
		// try finding the file as a file in the current directory
		File file = new File(fileName);
		return new FileInputStream(file);
	}

	/**
	 * Files are processed in list order. The first parsed catalog is the base, and each later one
	 * is merged into it, which clears its lazy lookup maps. An empty list returns null. A missing
	 * file stops the whole load with FileNotFoundException.
	 */
	public static XMLEventTypeCatalog loadCatalogs(List<String> fileNames)
			throws FileNotFoundException
	{
		// Build catalog from an input stream
		XMLEventTypeCatalog catalog = null;
		for (String fileName : fileNames)
		{
			InputStream in = getCatalogInputStream(fileName);
			if (in == null)
				throw new FileNotFoundException(fileName);

			// Decodes the stream with the platform default charset.
			InputStreamReader inputReader = new InputStreamReader(in);
			if (catalog == null)
				catalog = generateCatalog(inputReader);
			else
			{
				XMLEventTypeCatalog tmpCatalog = generateCatalog(inputReader);
				catalog.mergeCatalog(tmpCatalog);
				tmpCatalog = null;
			}
		}

		return catalog;
	}

	static class XmlValidationEventHandler implements ValidationEventHandler
	{
		@Override
		public boolean handleEvent(ValidationEvent validationEvent)
		{
			if (validationEvent != null)
			{
				LogUtil.warn(_clazz,
						"XML validation problem (severity="
								+ validationEvent.getSeverity() + ") at "
								+ validationEvent.getLocator() + " "
								+ validationEvent.getMessage());
				// Returning true lets unmarshalling go on, so only WARNING severity continues.
				// ERROR and FATAL_ERROR abort, and the abort reaches generateCatalog as a
				// JAXBException.
				return (validationEvent.getSeverity() == ValidationEvent.WARNING);
			}
			// we need not log this as we are not interested
			else
			{
				LogUtil.debug(_clazz,
						"XML validation event handler called with null validation event");
				return true;
			}
		}
	}

	/**
	 * Creates a new JAXBContext on every call.
	 */
	public static XMLEventTypeCatalog generateCatalog(
			Reader inputReader)
	{

		XMLEventTypeCatalog falconEventTypeCatalog = null;
		try
		{
			// Setup unmarshaller from JAXB and unmarshal to XMLEventTypeCatalog
			JAXBContext c = JAXBContext
					.newInstance(XMLEventTypeCatalog.class);
			Unmarshaller u = c.createUnmarshaller();
			u.setEventHandler(new XmlValidationEventHandler());
			falconEventTypeCatalog = (XMLEventTypeCatalog) u
					.unmarshal(inputReader);
		}
		catch (JAXBException e)
		{
			LogUtil.warn(_clazz, "Exception parsing XML event type catalog", e);
			// Rethrown unchecked, so loadCatalogs does not have to declare JAXBException.
			throw new CatalogParseException(e);
		}
		return falconEventTypeCatalog;
	}
}
