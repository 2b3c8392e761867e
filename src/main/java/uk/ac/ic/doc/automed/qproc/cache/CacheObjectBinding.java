/*
 * Converts cache items to and from database records, keyed by their query text.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

import uk.ac.ic.doc.automed.util.cache.CacheItem;
import uk.ac.ic.doc.automed.util.persist.AbstractObjectBinding;
import uk.ac.ic.doc.automed.util.persist.PersistentKey;

public class CacheObjectBinding extends AbstractObjectBinding {

	public PersistentKey getKey(Object o) {
		CacheItem item = (CacheItem) o;
		return new PersistentKey((String) item.getContentItem("query"));
	}

	/**
	 * Fields are read in the same order objectToEntry writes them: id, query, iquery, result,
	 * timestamp. Changing one side alone would shift every field.
	 */
	public Object entryToObject(TupleInput ti) {
		String id = ti.readString();
		String query = ti.readString();
		String iquery = ti.readString();
		String result = ti.readString();
		String time = ti.readString();
		CacheItem item = new CacheItem(id,time);
		
		item.addContentItem("id", id);
		item.addContentItem("query", query);
		item.addContentItem("iquery", iquery);
		item.addContentItem("result", result);

		return item;
	}

	public void objectToEntry(Object o, TupleOutput to) {
		CacheItem item = (CacheItem) o;
		// Appending an empty string turns a missing content item into the text "null" instead of
		// failing the write.
		to.writeString(item.getContentItem("id") + "");
		to.writeString(item.getContentItem("query") + "");
		to.writeString(item.getContentItem("iquery") + "");
		to.writeString(item.getContentItem("result") + "");
		to.writeString(item.getTimeStamp());
	}
}
