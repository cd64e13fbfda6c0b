/*
 * Carries one app version string and moves it through Android Parcels: writeToParcel writes that
 * string, and CREATOR rebuilds the object through the Parcel constructor, which reads it back.
 */
package ae.gov.evtavik.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MobilePathVo implements Parcelable {

	private String appVersion = "";

	public MobilePathVo() {
		super();
	}

	/**
	 * Must read fields in the order writeToParcel writes them; with one string that is a single
	 * readString.
	 */
	public MobilePathVo(Parcel in) {
		appVersion = in.readString();
	}

	public String getappVersion() {
		return appVersion;
	}

	public void setappVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appVersion);
	}

	public static Parcelable.Creator<MobilePathVo> CREATOR = new Parcelable.Creator<MobilePathVo>() {

		@Override
		public MobilePathVo[] newArray(int size) {
			return new MobilePathVo[size];
		}

		@Override
		public MobilePathVo createFromParcel(Parcel source) {
			return new MobilePathVo(source);
		}
	};

}
