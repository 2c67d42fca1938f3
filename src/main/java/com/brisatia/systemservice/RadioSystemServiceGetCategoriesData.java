/*
 * Carries a Response, an ArrayList of RadioCategory and one featured RadioChannel, which is its
 * own constructor argument and not looked up from the categories. All three references are stored
 * as passed and returned unchanged, so the list is shared with the caller rather than copied.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/** Result of a RadioSystemService call: its Response and what the call returns. */
public final class RadioSystemServiceGetCategoriesData {
    final Response mResponse;
    final ArrayList<RadioCategory> mCategories;
    final RadioChannel mFeaturedChannel;

    public RadioSystemServiceGetCategoriesData(Response responseArg,
                                               ArrayList<RadioCategory> categoriesArg,
                                               RadioChannel featuredChannelArg) {
        mResponse = responseArg;
        mCategories = categoriesArg;
        mFeaturedChannel = featuredChannelArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<RadioCategory> getCategories() {
        return mCategories;
    }

    public RadioChannel getFeaturedChannel() {
        return mFeaturedChannel;
    }

    @Override
    public String toString() {
        // Each field is concatenated through its own toString, and a null one, such as a missing
        // featured channel, prints as null.
        return "RadioSystemServiceGetCategoriesData{" +
                "mResponse=" + mResponse +
                ",mCategories=" + mCategories +
                ",mFeaturedChannel=" + mFeaturedChannel +
                "}";
    }
}
