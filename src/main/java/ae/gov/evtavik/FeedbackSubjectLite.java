/*
 * Holds the five string fields of a feedback subject and exposes them to ksoap2 serialization as
 * indexed properties 0 to 4, in the order id, isDB, mainCategory, priority, subCategory.
 * getPropertyInfo names and types each index, getProperty reads it through the matching getter,
 * and setProperty writes it through the matching setter. The three switches, getPropertyCount and
 * the array constructor must all keep the same index order when a field is added or moved.
 */
package ae.gov.evtavik;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FeedbackSubjectLite implements KvmSerializable {

	private String id;
	private String isDB;
	private String mainCategory;
	private String priority;
	private String subCategory;

	/**
	 * Written into every PropertyInfo by getPropertyInfo; it is a non-final instance field, so it
	 * can differ per object.
	 */
	String namespace = "http://tempuri.org/";

	public FeedbackSubjectLite() {
		super();
	}

	public FeedbackSubjectLite(String id, String isDB, String mainCategory,
			String priority, String subCategory) {
		this.id = id;
		this.isDB = isDB;
		this.mainCategory = mainCategory;
		this.priority = priority;
		this.subCategory = subCategory;
	}

	/**
	 * Reads fields by position in the same order as the property indices. An array shorter than
	 * five throws ArrayIndexOutOfBoundsException, and extra elements are ignored. For example,
	 * {"7","1","A","High","B"} gives id "7" and subCategory "B".
	 */
	public FeedbackSubjectLite(String[] arr) {
		this.id = arr[0];
		this.isDB = arr[1];
		this.mainCategory = arr[2];
		this.priority = arr[3];
		this.subCategory = arr[4];
	}

	@Override
	public Object getProperty(int index) {
		Object obj = null;

		switch (index) {
		case 0:
			obj = get_x003C_ID_x003E_k__BackingField();
			break;
		case 1:
			obj = get_x003C_IsDB_x003E_k__BackingField();
			break;
		case 2:
			obj = get_x003C_MainCategory_x003E_k__BackingField();
			break;
		case 3:
			obj = get_x003C_Priority_x003E_k__BackingField();
			break;
		case 4:
			obj = get_x003C_SubCategory_x003E_k__BackingField();
			break;

		default:
			break;
		}
		return obj;
	}

	@Override
	public int getPropertyCount() {
		// The switches handle only indices 0 to 4, so this count must change together with them.
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Each property is named after its field, as the service's elements are.
		info.namespace = namespace;

		switch (index) {
		case 0:
			info.name = "_x003C_ID_x003E_k__BackingField";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 1:
			info.name = "_x003C_IsDB_x003E_k__BackingField";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 2:
			info.name = "_x003C_MainCategory_x003E_k__BackingField";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 3:
			info.name = "_x003C_Priority_x003E_k__BackingField";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case 4:
			info.name = "_x003C_SubCategory_x003E_k__BackingField";
			info.type = PropertyInfo.STRING_CLASS;
			break;

		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object objProperty) {

		switch (index) {
		case 0:
			set_x003C_ID_x003E_k__BackingField(objProperty.toString());
			break;
		case 1:
			set_x003C_IsDB_x003E_k__BackingField(objProperty.toString());
			break;
		case 2:
			set_x003C_MainCategory_x003E_k__BackingField(objProperty.toString());
			break;
		case 3:
			set_x003C_Priority_x003E_k__BackingField(objProperty.toString());
			break;
		case 4:
			set_x003C_SubCategory_x003E_k__BackingField(objProperty.toString());

			break;

		default:
			break;
		}

	}

	public String get_x003C_ID_x003E_k__BackingField() {
		return id;
	}

	public void set_x003C_ID_x003E_k__BackingField(String id) {
		this.id = id;
	}

	public String get_x003C_IsDB_x003E_k__BackingField() {
		return isDB;
	}

	public void set_x003C_IsDB_x003E_k__BackingField(String isDB) {
		this.isDB = isDB;
	}

	public String get_x003C_MainCategory_x003E_k__BackingField() {
		return mainCategory;
	}

	public void set_x003C_MainCategory_x003E_k__BackingField(String mainCategory) {
		this.mainCategory = mainCategory;
	}

	public String get_x003C_Priority_x003E_k__BackingField() {
		return priority;
	}

	public void set_x003C_Priority_x003E_k__BackingField(String priority) {
		this.priority = priority;
	}

	public String get_x003C_SubCategory_x003E_k__BackingField() {
		return subCategory;
	}

	public void set_x003C_SubCategory_x003E_k__BackingField(String subCategory) {
		this.subCategory = subCategory;
	}

}
