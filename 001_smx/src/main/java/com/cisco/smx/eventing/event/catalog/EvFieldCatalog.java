/*
 * Keeps one process-wide table of event field definitions, loaded from XML catalog resources when
 * the class initializes. Each XML field becomes an EvFieldDef whose codec and indexer come from
 * explicit settings or from the field type. Each new field is checked against those already loaded
 * for a duplicate id or name. The fields are then placed in an array indexed by field id, a
 * name-to-id map and a list of indexed fields. Codecs and indexers are shared instances held by
 * the catalog. Calling init again reloads the files into the existing instance.
 */
package com.cisco.smx.eventing.event.catalog;

import com.cisco.smx.common.util.FileUtils;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.xml.XMLEvCatalog;
import com.cisco.smx.eventing.event.catalog.xml.XMLEvFieldDef;
import com.cisco.smx.eventing.event.codec.BooleanEvFieldCodec;
import com.cisco.smx.eventing.event.codec.CompoundEvFieldCodec;
import com.cisco.smx.eventing.event.codec.EvFieldCodec;
import com.cisco.smx.eventing.event.codec.FloatEvFieldCodec;
import com.cisco.smx.eventing.event.codec.IpAddressEvFieldCodec;
import com.cisco.smx.eventing.event.codec.NumericEvCodec;
import com.cisco.smx.eventing.event.codec.StringEvFieldCodec;
import com.cisco.smx.eventing.event.codec.UUIDEvFieldCodec;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;
import com.cisco.smx.eventing.event.fields.indexers.FloatIndexer;
import com.cisco.smx.eventing.event.fields.indexers.IntIndexer;
import com.cisco.smx.eventing.event.fields.indexers.IpAddressIndexer;
import com.cisco.smx.eventing.event.fields.indexers.LongIndexer;
import com.cisco.smx.eventing.event.fields.indexers.ShiftableNumericIndexer;
import com.cisco.smx.eventing.event.fields.indexers.ToStringIndexer;
import com.cisco.smx.eventing.event.fields.indexers.UUIDIndexer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class EvFieldCatalog {

	private static final String clazz =  EvFieldCatalog.class.getName();

	// Ids of the fields an Event keeps as members; they are case labels in Event.
	public static final int EVID_FID = 1, SEVERITY_FID = 2, EVENT_TYPE_ID = 3, EVENT_SRC_ID = 4, RECV_TIME_FID = 5,
			N_SEVERITY_FID = 6, HAS_EXT_FIELDS_FID = 7, EVENT_META_DATA_ID = 8;
	
	/**
	 * Resource paths are loaded in array order; each later file adds to the fields of the earlier
	 * ones.
	 */
	public final static String[] CATALOG_FILES = new String[]{"catalog/EvFieldCatalog.xml"};
	static{
		// Runs at class load, so getInstance returns a filled catalog from its first call; a
		// failing file makes class initialization fail with that RuntimeException.
		init();
	}

	
	private static EvFieldCatalog instance;

	public static EvFieldCatalog getInstance(){
		return instance;
	}
	
	/**
	 * Synchronized on the class, so two concurrent calls cannot both create the first instance or
	 * run two reloads at once.
	 */
	synchronized public static void init(){
		if(instance == null){
			instance = new EvFieldCatalog();
			addToCatalog(instance,CATALOG_FILES);
			
		}else{
			// Reloading fills a new catalog and then moves its tables into the instance that callers
			// keep, so readers see either the old or the new tables, never partly filled ones.
			EvFieldCatalog reloaded = new EvFieldCatalog();
			// A failure while loading throws before any of the assignments below, so the current
			// tables stay in use.
			addToCatalog(reloaded,CATALOG_FILES);
			instance.fieldDefMap = reloaded.fieldDefMap;
			instance.fieldNameToIdMap = reloaded.fieldNameToIdMap;
			instance.indexedFieldList = reloaded.indexedFieldList;
			instance.catalogVersion = reloaded.catalogVersion;
		}
	}
	
	/**
	 * All files are loaded into the same catalog, so a field id or name repeated across files
	 * throws.
	 */
	static void addToCatalog(EvFieldCatalog cat,final String[] eClasses){
			for(String eClas:eClasses){
				cat.addFieldsToCatalogFromXmlFile(eClas);
				
		}
	}
	
	// Field definitions indexed by field id
	private EvFieldDef[] fieldDefMap;

	/**
	 * Maps each field name to its id for getEvFieldDefByName; it is filled at the same time as
	 * fieldDefMap.
	 */
	private HashMap<String, Integer> fieldNameToIdMap;

	/**
	 * Starts with empty tables. The constructor is private, so catalogs are created only inside
	 * this class.
	 */
	private EvFieldCatalog(){
		fieldDefMap = new EvFieldDef[0];
		fieldNameToIdMap = new HashMap<>();
		indexedFieldList = new ArrayList<EvFieldDef>();
	}

	/**
	 * Plain array lookup: an id in a gap of the id range throws the "not present"
	 * RuntimeException, while an id past the largest loaded one throws
	 * ArrayIndexOutOfBoundsException. For example, with ids 1, 2 and 5 loaded, id 3 hits the null
	 * check and id 9 falls outside the array.
	 */
	public EvFieldDef getEvFieldDef(final int fieldId){
		final EvFieldDef ret = fieldDefMap[fieldId];
		if(ret == null){
			throw new RuntimeException("EvFieldCatalog: The field " + fieldId + " is not present in the catalog."
					+ " Please ensure it is added into the catalog");
		}
		return ret;
	}

	/**
	 * An unknown name throws CatalogInvalidFieldNameException instead of returning null.
	 */
	public EvFieldDef getEvFieldDefByName(final String fieldName){
		Integer id = fieldNameToIdMap.get(fieldName);
		if(id == null){
			throw new CatalogInvalidFieldNameException(fieldName);
		}
		return getEvFieldDef(id.intValue());
	}

	public static EvFieldDef getEvFieldDefinitionByName(String evFieldName){
		return getInstance().getEvFieldDefByName(evFieldName);
	}

	/**
	 * This returns all the field defs stored in the catalog.
	 * @return a Collection of all fields in the catalog. This should never be null
	 */
	public Collection<EvFieldDef> getAllEvFields(){
		// Skips the null slots left by gaps in the id range, so the result is in field-id order;
		// it may be empty.
		List<EvFieldDef> ret = new ArrayList<>(fieldDefMap.length);
		for(EvFieldDef fld:fieldDefMap){
			if(fld != null){
				ret.add(fld);
			}
		}		
		return ret;
	}

	/**
	 * Same walk as getAllEvFields, also leaving out fields flagged to be excluded from the UI.
	 */
	public Collection<EvFieldDef> getAllUiEvFields(){
		List<EvFieldDef> ret = new ArrayList<>(fieldDefMap.length);
		for(EvFieldDef fld:fieldDefMap){
			if(fld != null && !fld.isExcludeFromUi()){
				ret.add(fld);
			}
		}		
		return ret;
	}
	
	/**
	 * Built on getAllEvFields, so the result is also in field-id order.
	 */
	public Collection<EvFieldDef> getAllEvFieldsUsedIn(EvFieldDef.UsedIn usedIn){
		ArrayList<EvFieldDef> ret = new ArrayList<EvFieldDef>();
		Collection<EvFieldDef> all = getAllEvFields();
		for(EvFieldDef fld:all){
			if(fld.getUsedIn().contains(usedIn)){
				ret.add(fld);
			}
		}
		return ret;		
	}

	protected void addFieldsToCatalogFromXmlFile(String catalogXMLFile){
		InputStream is = null;
		try{
			// Seeded with the fields already loaded, so a later file adds to earlier ones and the
			// duplicate check covers every file.
			Map<Integer,EvFieldDef> tmpCat = new HashMap<>();

			// initialize with entries already in the catalog
			for(int i=0;i<fieldDefMap.length;i++){
				if(fieldDefMap[i] != null){
					EvFieldDef f = fieldDefMap[i];
					tmpCat.put(f.getId(),f);
				}
			}

			JAXBContext c = JAXBContext.newInstance(XMLEvCatalog.class);
			Unmarshaller u = c.createUnmarshaller();
			is = FileUtils.loadFile(catalogXMLFile);
			// A null stream becomes an IOException so that the catch below reports the missing
			// file by name.
			if(is == null){
				throw new IOException(catalogXMLFile + " does not exist");
			}
			XMLEvCatalog xmlCat = (XMLEvCatalog)u.unmarshal(is);
			// Each file overwrites the version, so after several files the last file's version
			// stands.
			this.catalogVersion = xmlCat.catalogVersion;
			List<XMLEvFieldDef> xmlFields = xmlCat.fields;
			

			for(XMLEvFieldDef xmlFieldDef:xmlFields){
				EvFieldDef evFieldDef = getEvFieldDefFromXml(xmlCat, xmlFieldDef);
				addEvFieldDefToMap(evFieldDef,tmpCat);
			}

			// The array is sized by the largest id, not by the field count: ids 1, 2 and 40 give
			// 41 slots, 38 of them null.
			int largestFieldId = 0;
			Iterator<Integer> fieldIds = tmpCat.keySet().iterator();
			while(fieldIds.hasNext()){
				int fId = fieldIds.next().intValue();
				if(fId > largestFieldId){
					largestFieldId = fId;
				}
			}
			// The array is replaced only after every field of this file converted and passed the
			// duplicate check, so a bad file leaves the previous array in place.
			fieldDefMap = new EvFieldDef[largestFieldId+1];
			Iterator<EvFieldDef> fields = tmpCat.values().iterator();
			while(fields.hasNext()){
				EvFieldDef f = fields.next();
				fieldDefMap[f.getId()] = f;
				fieldNameToIdMap.put(f.getName(), f.getId());
				if(f.isIndexedField()){
					indexedFieldList.add(f);
				}
			}
		}catch(Exception ex){
			// Any failure, including a duplicate, a missing type or a missing usedIn, is rethrown
			// unchecked with the file name.
			throw new RuntimeException("Failed to initialize the catalogs for file " + catalogXMLFile, ex);
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException ex){
					LogUtil.error(clazz,"While closing stream when adding fields to catalog from XML" ,ex);
				}
			}
		}
	}

	/**
	 * Linear scan of the existing defs: a match on either id or name rejects the new def, so no
	 * two fields may share either one.
	 */
	void addEvFieldDefToMap(EvFieldDef e, Map<Integer,EvFieldDef> existingFields){
		Iterator<EvFieldDef> it = existingFields.values().iterator();
		while(it.hasNext()){
			EvFieldDef d = it.next();
			if(d.getId() == e.getId() || d.getName().equals(e.getName())){
				throw new RuntimeException("Could not add " + e + " to catalog since a def with the same name or id already exists");
			}
		}
		existingFields.put(e.getId(), e);
	}

	/**
	 * Empties the tables of this instance in place; the codec and indexer instances are kept.
	 */
	void clearCatalog(){
		fieldDefMap = new EvFieldDef[0];
		fieldNameToIdMap.clear();
		indexedFieldList.clear();
	}

	private EvFieldDef getEvFieldDefFromXml(XMLEvCatalog cat, XMLEvFieldDef field){
		EvFieldDef ret = new EvFieldDef();
		ret.setId(field.id);
		ret.setName(field.name);
		ret.setDescription(field.description);
		// A field without a type fails, because the default codec and indexer are both chosen from
		// the type.
		if(field.type == null){
			throw new RuntimeException("Type not specified for field " + field);
		}else{
			ret.setType(field.type);
		}

		// A field's own usedIn takes precedence. Otherwise the catalog default applies, and if
		// both are empty or contain null the load fails.
		if(isEmpty(field.usedIn)){
			if(isEmpty(cat.defaultUsedIn)){
				throw new RuntimeException("UsedIn is not defined for field " + field + 
						". There is no field specific UsedIn mentioned and no default for the entire catalog either");
			}else{
				ret.setUsedIn(cat.defaultUsedIn);
			}
		}else{
			ret.setUsedIn(field.usedIn);
		}		
		ret.setExtendedField(field.extendedField);
		ret.setCodec(getFieldCodec(field));
		ret.setLabel(field.label);
		ret.setValues(field.values);
		ret.setDiscardFilter(field.discardFilter);
		ret.setFilterable(field.filterable);

		// Set indexing related stuff
		ret.setIndexedField(field.indexedField);
		ret.setIndexer(getIndexer(field));
		
		// Set UI related stuff
		ret.setExcludeFromUi(field.excludeFromUi);
		ret.setIncludeInSyslog(field.includeInSyslog);
		return ret;		
	}

	private boolean isEmpty(Set<EvFieldDef.UsedIn> set){		
		if(set == null || set.size() == 0){
			return true;
		}else{
			Iterator<EvFieldDef.UsedIn> it = set.iterator();
			while(it.hasNext()){
				EvFieldDef.UsedIn use = it.next();
				if(use == null){ // JAXB may add null to the set
					return true;
				}
			}
		}
		return false;
	}

	private EvFieldCodec getFieldCodec(XMLEvFieldDef xml){
		EvFieldCodec ret = null;
		XMLEvFieldDef.XMLEvCodec codec = xml.codec;
		// Without an explicit codec, one is derived from the type; for example, TIME maps to
		// NUMERIC and WILDCARD to STRING.
		if(codec == null){
			// derive the codec from the type
			switch(xml.type){
			case BYTE:
			case INT:
			case LONG:
			case TIME:
				codec = XMLEvFieldDef.XMLEvCodec.NUMERIC;
				break;
			case STRING:
			case WILDCARD:
				codec = XMLEvFieldDef.XMLEvCodec.STRING;
				break;
			case IFC_WILDCARD:
				codec = XMLEvFieldDef.XMLEvCodec.STRING;
				break;
			case IP_ADDRESS:
				codec = XMLEvFieldDef.XMLEvCodec.IP_ADDRESS;
				break;
			case COMPOUND:
				codec = XMLEvFieldDef.XMLEvCodec.COMPOUND;
				break;
			case FLOAT:
				codec = XMLEvFieldDef.XMLEvCodec.FLOAT;
				break;
			case BOOLEAN:
				codec = XMLEvFieldDef.XMLEvCodec.BOOLEAN;
				break;
			case UUID:
				codec = XMLEvFieldDef.XMLEvCodec.UUID;
				break;
			}
		}

		// Returns one of the catalog's shared codec instances, so all fields of one codec kind
		// hold the same object.
		switch(codec){
		case NUMERIC:
			ret = numericCodec;break;
		case STRING:
			ret = stringCodec;break;
		case IP_ADDRESS:
			ret = ipAddressCodec;break;
		case BOOLEAN:
			ret = booleanCodec;break;
		case FLOAT:
			ret = floatCodec;break;
		case COMPOUND:
			ret = compoundFieldCodec;break;
		case UUID:
			ret = uuidCodec;break;
		default:
			throw new RuntimeException("Unknown Codec type for " + codec + " Field=" + xml);
		}

		return ret;
	}
	
	/**
	 * BYTE and INT share the int indexer, and TIME and LONG share the long indexer; every other
	 * type, such as STRING or BOOLEAN, falls back to the toString indexer.
	 */
	private EvFieldIndexer getDefaultIndexerForType(EvFieldDef.EvFieldType type){
		switch(type){
		case BYTE:
		case INT:
			return intIndexer;
		case TIME:
		case LONG:
			return longIndexer;
		case FLOAT:
			return floatIndexer;
		case IP_ADDRESS:
			return ipAddressIndexer;
		case UUID:
			return uuidIndexer;
		default:
			return toStringIndexer;
		}
		
	}
	
	/**
	 * An explicit indexer setting overrides the type default; SHIFTABLE_LONG also reads shiftValue
	 * from the XML field.
	 */
	private EvFieldIndexer getIndexer(XMLEvFieldDef xml){
		XMLEvFieldDef.XMLEvIndexer indexer = xml.indexer;
		EvFieldIndexer ret = null;
		if(indexer == null){
			// Get the default indexer for the type
			ret = getDefaultIndexerForType(xml.type);
		}else{
			switch(indexer){
			case IP_ADDRESS:
				ret = ipAddressIndexer;
				break;
			case TO_STRING:
				ret = toStringIndexer;
				break;
			case BYTE:
			case INT:
				ret = intIndexer;
				break;
			case LONG:
				ret = longIndexer;
				break;
			case FLOAT:
				ret = floatIndexer;
				break;
			case SHIFTABLE_LONG:
				ret = getShiftableIndexer(xml.shiftValue);
				break;
			case UUID:
				ret = uuidIndexer;
				break;
			default:
			throw new RuntimeException("Invalid indexer specified for field" + xml );
			}
		}
		return ret;			
	}
	
	/**
	 * Caches one ShiftableNumericIndexer per shift value, so fields with the same shift share an
	 * instance. The get autoboxes shiftValue to the same Byte key used by put.
	 */
	private EvFieldIndexer getShiftableIndexer(byte shiftValue){
		ShiftableNumericIndexer ret = shiftableIndexerMap.get(shiftValue);
		if(ret == null){
			ret = new ShiftableNumericIndexer(shiftValue);
			shiftableIndexerMap.put(new Byte(shiftValue), ret);
		}
		return ret;
	}
	
	/**
	 * Returns the catalog's own list, not a copy, so a caller that changes it changes the catalog.
	 * A reload puts a new list on the instance, and a list obtained earlier keeps the old
	 * contents.
	 */
	public List<EvFieldDef> getAllIndexedFields(){
		return indexedFieldList;
	}	
	public String getCatalogVersion() {
		return catalogVersion;
	}
	
	/**
	 * These instance initializers run before the constructor body, so the shared codecs and
	 * indexers already exist when fields are loaded into a new catalog.
	 */
	private EvFieldCodec ipAddressCodec = new IpAddressEvFieldCodec();
	private EvFieldCodec stringCodec = new StringEvFieldCodec();
	private EvFieldCodec numericCodec = new NumericEvCodec();
	private EvFieldCodec floatCodec = new FloatEvFieldCodec();
	private EvFieldCodec booleanCodec = new BooleanEvFieldCodec();
	private EvFieldCodec uuidCodec = new UUIDEvFieldCodec();
	private EvFieldCodec compoundFieldCodec = new CompoundEvFieldCodec(this);	
	private EvFieldIndexer ipAddressIndexer = new IpAddressIndexer();	
	private EvFieldIndexer toStringIndexer = new ToStringIndexer();
	private EvFieldIndexer longIndexer = new LongIndexer();
	private EvFieldIndexer intIndexer = new IntIndexer();
	private EvFieldIndexer floatIndexer = new FloatIndexer();
	private EvFieldIndexer uuidIndexer = new UUIDIndexer();
	private HashMap<Byte,ShiftableNumericIndexer> shiftableIndexerMap = new HashMap<>();

	/**
	 * Default used until a loaded file sets its own version.
	 */
	private String catalogVersion = "1";
		
	/**
	 * Package-private; addFieldsToCatalogFromXmlFile appends each field marked as indexed.
	 */
	List<EvFieldDef> indexedFieldList;
}
