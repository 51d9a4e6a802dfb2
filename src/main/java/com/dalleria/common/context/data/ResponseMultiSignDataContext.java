/*
 * Holds one signed result that can pass between components as a Parcelable and can also be turned
 * into JSON by Gson. The Parcel constructor reads the four strings in the same order writeToParcel
 * writes them: signReqId, signType, tranType, signedData. Changing one order without the other
 * mixes the fields up.
 */
package com.dalleria.common.context.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The signed result of one multiSignData entry. */
public class ResponseMultiSignDataContext implements Parcelable {
    private String signReqId;
    private String signType;
    private String tranType;
    private String signedData;

    /**
     * Lets callers build a result with the setters before parcelling or serializing it.
     */
    public ResponseMultiSignDataContext() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the values land in the wrong fields.
     */
    protected ResponseMultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        tranType = in.readString();
        signedData = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR by reflection when it unparcels this
     * type.
     */
    public static final Creator<ResponseMultiSignDataContext> CREATOR = new Creator<ResponseMultiSignDataContext>() {
        @Override
        public ResponseMultiSignDataContext createFromParcel(Parcel in) {
            return new ResponseMultiSignDataContext(in);
        }

        @Override
        public ResponseMultiSignDataContext[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new ResponseMultiSignDataContext[size];
        }
    };

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    public String getTranType() {
        return tranType;
    }

    public String getSignedData() {
        return signedData;
    }

    /**
     * Null fields are left out of the tree.
     */
    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString keep nulls, so a null field survives a parcel round trip.
        dest.writeString(signReqId);
        dest.writeString(signType);
        dest.writeString(tranType);
        dest.writeString(signedData);
    }
}
