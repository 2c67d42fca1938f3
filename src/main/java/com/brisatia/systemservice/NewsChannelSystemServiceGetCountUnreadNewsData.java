/*
 * Holds the Response and the channel list from an unread-count request. getList returns the stored
 * ArrayList itself, not a copy, so a change a caller makes to it is seen by every holder of this
 * result, even though the field is final.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a NewsChannelSystemService call: its Response and what the call returns. */
public final class NewsChannelSystemServiceGetCountUnreadNewsData {
    final Response mResponse;
    final ArrayList<NewsChannel> mList;

    public NewsChannelSystemServiceGetCountUnreadNewsData(Response responseArg,
                                                          ArrayList<NewsChannel> listArg) {
        mResponse = responseArg;
        mList = listArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<NewsChannel> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsChannelSystemServiceGetCountUnreadNewsData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
