/*
 * Reads and writes a whole report catalog as XML through JAXB, with a ReportConfigCatalog root
 * element that holds one Report element per XmlReportConfig. Saving marshals the catalog to the
 * named file with indented output. Loading by file name opens a stream and hands it to the stream
 * overload. Both the save and the stream load build a new JAXBContext on every call.
 */
package com.cisco.smx.reporting.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name="ReportConfigCatalog")
public class XmlReportConfigCatalog {

	// This list has no initializer, unlike the lists in the nested types, so a catalog created
	// with new holds null here.
	@XmlElement (name="Report")
	public List<XmlReportConfig> reportConfigs;
	
	public static void saveReportConfigCatalog(XmlReportConfigCatalog config, String fileName) throws JAXBException {
		File file = new File(fileName);
		
		JAXBContext ctx = JAXBContext.newInstance(XmlReportConfigCatalog.class);
		Marshaller marshaller = ctx.createMarshaller();
		
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); 
		marshaller.marshal(config, file);
	}
	
	public static XmlReportConfigCatalog loadReportConfigCatalog(String fileName) throws JAXBException {
		File file = new File(fileName);
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return loadReportConfigCatalog(fis);
		}
		catch (FileNotFoundException fe) {
			// A missing file is rethrown unchecked, so callers of this overload declare only
			// JAXBException.
			throw new RuntimeException(fe);
		}
		finally {
			// The stream is closed whether or not unmarshalling throws, and any error while
			// closing is ignored.
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
	
	public static XmlReportConfigCatalog loadReportConfigCatalog(InputStream inStream) throws JAXBException {
		JAXBContext ctx = JAXBContext.newInstance(XmlReportConfigCatalog.class);
		Unmarshaller unmarshaller = ctx.createUnmarshaller();
		
		XmlReportConfigCatalog catalog = (XmlReportConfigCatalog) unmarshaller.unmarshal(inStream);
		return catalog;
	}
	
}
