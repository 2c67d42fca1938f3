package com.brisatia.domain;

public final class ReferenceUtm {
    final String mUtmCampaign;
    final String mUtmContent;
    final String mUtmMedium;
    final String mUtmSource;

    public ReferenceUtm(String utmCampaignArg,
                        String utmContentArg,
                        String utmMediumArg,
                        String utmSourceArg) {
        mUtmCampaign = utmCampaignArg;
        mUtmContent = utmContentArg;
        mUtmMedium = utmMediumArg;
        mUtmSource = utmSourceArg;
    }

    public String getUtmCampaign() {
        return mUtmCampaign;
    }

    public String getUtmContent() {
        return mUtmContent;
    }

    public String getUtmMedium() {
        return mUtmMedium;
    }

    public String getUtmSource() {
        return mUtmSource;
    }

    @Override
    public String toString() {
        return "ReferenceUtm{" +
                "mUtmCampaign=" + mUtmCampaign +
                ",mUtmContent=" + mUtmContent +
                ",mUtmMedium=" + mUtmMedium +
                ",mUtmSource=" + mUtmSource +
        "}";
    }
}
