/*
 * Pairs the Response with an ArrayList of AiChatThread; both references are final and set only by
 * the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a AiChatSystemService call: its Response and what the call returns. */
public final class AiChatSystemServiceGetThreadsData {
    final Response mResponse;
    final ArrayList<AiChatThread> mList;

    public AiChatSystemServiceGetThreadsData(Response responseArg,
                                             ArrayList<AiChatThread> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the same list object each time, not a copy, so changing it through this getter
     * changes this holder's contents.
     */
    public ArrayList<AiChatThread> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadsData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
