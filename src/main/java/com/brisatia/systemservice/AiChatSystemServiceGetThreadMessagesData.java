/*
 * Returns the Response together with an ArrayList of AiChatMessage, both fixed at construction and
 * handed out by getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a AiChatSystemService call: its Response and what the call returns. */
public final class AiChatSystemServiceGetThreadMessagesData {
    final Response mResponse;
    final ArrayList<AiChatMessage> mList;

    public AiChatSystemServiceGetThreadMessagesData(Response responseArg,
                                                    ArrayList<AiChatMessage> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Hands back the stored list itself, so any change a caller makes to it is seen by every later
     * getList call.
     */
    public ArrayList<AiChatMessage> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadMessagesData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
