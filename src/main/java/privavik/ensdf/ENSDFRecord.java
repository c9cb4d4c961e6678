package privavik.ensdf;

import ensdfparser.ensdf.Record;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record as a map of workbook columns (EL, DEL, JPI, EG, RI, ...) with its comments and
 * documents. The uncertainty of a field NAME is "D"+NAME; a relation (LT, GT, AP, ...) sits there
 * too.
 */
public class ENSDFRecord extends Record {

	public ENSDFRecord(String type) {
		super(type);
	}

	public ENSDFRecord(Record r) {
		super(r.type());
		// Parser keys become workbook column names for this type; put trims values and drops empty
		// ones.
		for (Map.Entry<String, String> e : r.fieldsMap().entrySet())
			put(EnsdfConfig.columnName(type, e.getKey()), e.getValue());
		commentsV.addAll(r.commentsV());
		documentsV.addAll(r.documentsV());
	}

	/**
	 * An empty value removes the field.
	 */
	public void put(String name, String value) {
		// So no field is stored empty or with outer blanks.
		if (value == null || value.trim().isEmpty())
			fieldsMap.remove(name);
		else
			fieldsMap.put(name, value.trim());
	}

	public boolean isEmpty() {
		// A record with only comments or documents counts as not empty and is written.
		return fieldsMap.isEmpty() && commentsV.isEmpty() && documentsV.isEmpty();
	}

	/**
	 * The record's own map, not a copy: changes go into the record.
	 */
	public LinkedHashMap<String, String> dataMap() {
		return fieldsMap;
	}

	public boolean isUncertaintyColumn(String name) {
		return EnsdfConfig.isUncertaintyColumn(name);
	}

	public String commentTypeName() {
		// Type "L" gives "CL".
		return "C" + type;
	}

	public String documentTypeName() {
		return "D" + type;
	}
}
