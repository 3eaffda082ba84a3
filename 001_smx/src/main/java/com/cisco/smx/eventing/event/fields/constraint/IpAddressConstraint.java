/*
 * Matches records and builds Lucene queries for one IP address field against a list of address
 * ranges. A record matches when its address falls inside any range, and shouldMatch then applies
 * the include or exclude setting. toLuceneQuery builds one query per range and combines them with
 * makeFinalLuceneQueryObject.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.IpAddressEvField;

import java.net.InetAddress;

import org.apache.lucene.search.Query;

public class IpAddressConstraint extends FieldConstraint {

    private IpRange []_ranges;

    public IpAddressConstraint(long id, Inclusion included, InetAddress addr) {
        super(id, included);
        _ranges = new IpRange[1];
        _ranges[0] = IpRange.allocateRange(addr, addr);
    }

    /**
     * InetAddress.getByAddress accepts 4- or 16-byte arrays. A failure is caught and its stack
     * trace printed, and no range is set.
     */
    public IpAddressConstraint(long id, Inclusion included, byte []bytes) {
        super(id,included);
        try {
            InetAddress addr = InetAddress.getByAddress(bytes);
            _ranges = new IpRange[1];
            _ranges[0] = IpRange.allocateRange(addr, addr);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    public IpAddressConstraint(long id, Inclusion included, IpRange ... ranges) {
        super(id, included);
        _ranges = ranges;
    }

    @Override
    public String toString() {
        String ret = "IPADDR_CONSTRAINT {(" +  super.toString() + ")";

        for (IpRange range : _ranges) {
            ret = ret + range.toString() + ",";
        }
        ret = ret + "}";
        return ret;
    }

    @Override
    public boolean match(QueryRecord  record) {

      if (record == null) {
        return false;
      }
      IpAddressEvField ipField;
      try {
          // A field of another type is logged as severe and never matches, even for exclude
          // constraints. A missing field leaves found false, which still goes through shouldMatch.
          ipField = (IpAddressEvField) record.getField(getFieldID());
      } catch (ClassCastException e) {
          LogUtil.getLogger().severe("non IpAddress field, in match function " + getFieldID());
          return false;
      }

      boolean found = false;

      if (ipField != null) {
          byte []val = ((IpAddressEvField)record.getField(getFieldID())).getBytes();

          for (IpRange r : _ranges) {
              // Stops at the first range that contains the address's raw bytes.
              if (r.contains(val)) {
                  found = true;
                  break;
              }
          }
      }
      return shouldMatch(found);
    }

    @Override
    public Query toLuceneQuery() {


        EvFieldCatalog catalog = EvFieldCatalog.getInstance();
        EvFieldDef fieldDef = catalog.getEvFieldDef((int)getFieldID());


        Query [] qs = new Query[_ranges.length];
        for (int i = 0; i < _ranges.length; i++) {
            IpRange range = _ranges[i];
            if (range.isRange()) {
                // The Lucene field name is the field id in hex, so id 255 becomes "ff". Bounded
                // ranges pass their own inclusive flags. Single addresses use a term query on the
                // start address.
                qs [i] = fieldDef.getIndexer().constructRangeQuery(Long.toHexString(getFieldID()),
                                                                   fieldDef.getType(), range.getStartAsInet().getAddress(),
                                                                   range.getEndAsInet().getAddress(),
                                                                   range.includeLow(), range.includeHigh());
            }
            else {
                qs[i] = fieldDef.getIndexer().constructSingleTermQuery(Long.toHexString(getFieldID()),
                                                                   fieldDef.getType(), range.getStartAsInet().getAddress());
            }
        }

        return makeFinalLuceneQueryObject(qs);
    }

}
