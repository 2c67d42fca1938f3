package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.HashMap;

public final class CustomerSystemServiceGoogleRemoveAssociationData {
    final Response mResponse;
    final HashMap<String,String> mData;
    final String mError;

    public CustomerSystemServiceGoogleRemoveAssociationData(Response responseArg,
                                                            HashMap<String,String> dataArg,
                                                            String errorArg) {
        mResponse = responseArg;
        mData = dataArg;
        mError = errorArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public HashMap<String,String> getData() {
        return mData;
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleRemoveAssociationData{" +
                "mResponse=" + mResponse +
                ",mData=" + mData +
                ",mError=" + mError +
        "}";
    }
}
