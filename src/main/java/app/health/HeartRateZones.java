package app.health;

import org.json.JSONObject;

public final class HeartRateZones {
    public int hardZone;

    public int lightZone;

    public int maxHr;

    public int maxZone;

    public int moderateZone;

    public HeartRateZones() {
    }

    /**
     * Stored JSON zones take priority; when they are absent, empty or unreadable, zones are
     * derived from userMaxHr.
     */
    public HeartRateZones(final int userMaxHr, final String jsonZones) {
        if (jsonZones == null || jsonZones.isEmpty()) {
            computeZones(userMaxHr);
        } else {
            try {
                JSONObject obj = new JSONObject(jsonZones);
                this.maxHr = obj.getInt("maxhr");
                this.maxZone = obj.getInt("maxzlb");
                this.hardZone = obj.getInt("hardzlb");
                this.moderateZone = obj.getInt("modzlb");
                this.lightZone = obj.getInt("lightzlb");
            } catch (Exception ex) {
                // Any parse error, including a missing key, discards the partly read values,
                // because computeZones overwrites all five fields.
                computeZones(userMaxHr);
            }
        }
    }

    /**
     * Each 3-bit group of {@code maxHr} selects the allowed comparison results
     * (1 greater, 2 equal, 4 less) for one pair of zones.
     */
    public boolean matchesMask() {
        int mask;
        if ((mask = this.maxHr & 0x7) != 0 && (((this.moderateZone > this.maxZone ? 1 : this.moderateZone == this.maxZone ? 2 : 4) & mask) == 0))
            return false;
        else if (((mask = (this.maxHr & (0x7 << 4))) != 0)
                        && (((this.moderateZone > this.hardZone ? 1 : this.moderateZone == this.hardZone ? 2 : 4) << 4 & mask) == 0))
            return false;
        else if (((mask = (this.maxHr & (0x7 << 8))) != 0)
                         && (((this.lightZone > this.maxZone ? 1 : this.lightZone == this.maxZone ? 2 : 4) << 8 & mask) == 0))
            return false;
        else if (((mask = (this.maxHr & (0x7 << 12))) != 0)
                         && (((this.lightZone > this.hardZone ? 1 : this.lightZone == this.hardZone ? 2 : 4) << 12 & mask) == 0))
            return false;
        return true;
    }

    /**
     * Keys match those read by the JSON constructor, so the output can be fed back to it.
     */
    public String toJson() {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("maxhr", this.maxHr);
            obj.put("maxzlb", this.maxZone);
            obj.put("hardzlb", this.hardZone);
            obj.put("modzlb", this.moderateZone);
            obj.put("lightzlb", this.lightZone);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Given a heart rate value this method will return the zone it corresponds
     * to. Valid values go from 0 to 5 depending on the zone.
     *
     * @param bpm The heart rate value
     * @return The HR zone that the value falls into
     */
    public int zoneFor(final int bpm) {
        // Thresholds are checked from the highest down and are exclusive; a bpm equal to a
        // boundary falls into the lower zone. Zero or negative bpm gives 0.
        return bpm > this.maxZone ? 5
                       : (bpm > this.hardZone ? 4 :
                                  (bpm > this.moderateZone ? 3 : (bpm > this.lightZone ? 2 : (bpm > 0 ? 1 : 0))));
    }

    /**
     * For maxhr 190 this gives maxZone 171, hardZone 152, moderateZone 133 and lightZone 114; the
     * zones stay in descending order for zoneFor.
     */
    public void computeZones(int maxhr) {
        this.maxHr = maxhr;
        this.maxZone = (int)Math.round(maxhr * 0.9);
        // High zone
        this.hardZone = (int)Math.round(this.maxHr * 0.8);
        // Med zone
        this.moderateZone = (int)Math.round(this.maxHr * 0.7);
        // Low zone
        this.lightZone = (int)Math.round(this.maxHr * 0.6);
    }
}
