// Stands in for the offer-wall SDK's Offer (an ad SDK: not served by any registry, not rebuilt).
package net.cyvenor.sdk;

import java.util.Map;

/**
 * An offer as the network describes it, field by field.
 */
public class Offer {
    private final Map<String, String> fields;

    public Offer(final Map<String, String> fields) {
        this.fields = fields;
    }

    public String getAppId() {
        return fields.get("appId");
    }

    public String getCampaignId() {
        return fields.get("campaignId");
    }

    public String getPackageName() {
        return fields.get("packageName");
    }

    public String getScenario() {
        return fields.get("scenario");
    }

    public String getAppName() {
        return fields.get("appName");
    }

    public String getRewardForUser() {
        return fields.get("rewardForUser");
    }

    public String getRewardForMedia() {
        return fields.get("rewardForMedia");
    }

    public String getStatus() {
        return fields.get("status");
    }
}
