/*
 * An item travels between screens as a Bundle: toBundle writes every field under a lowercase key
 * and the Bundle constructor reads the same keys back, with the image passed as PNG bytes through
 * getImageBytes and setImage. A field added here must be added to both, or it is lost on the round
 * trip.
 */
package equipment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One piece of equipment, a row of the equipment table with the sports it is linked to through
 * equipment_sport. The usage fields hold its workout statistics, and distance the total that the
 * wear notification compares with notify.
 */
public final class EquipmentItem {
    /**
     * -1 until the item has a row id; the Bundle constructor falls back to it as well.
     */
    public long id = -1L;
    public String name;
    public Bitmap image;
    public String type;
    public String brand;
    public String model;
    /** The date it is in use from. */
    public long inUse;
    /** The distance it had before its first workout here. */
    public double additional;
    /** The distance at which to notify; 0 for none. */
    public double notify;
    /** 2 marks retired equipment. */
    public int status;
    public long version;
    public String uuid;
    public long retiredDate;
    public long notificationDate;
    /**
     * Starts empty, so a new item has no sports rather than a null list.
     */
    public ArrayList<Integer> sportIds = new ArrayList<>();

    /**
     * Set from outside; nothing in this class computes the usage values.
     */
    public long usageTime;
    public double usageDistance;
    public double usageAscent;
    public double usageDescent;
    /** The workouts' distance plus the additional distance. */
    public double distance;

    public EquipmentItem() {
    }

    /** Reads the item that toBundle wrote. */
    public EquipmentItem(Bundle bundle) {
        // Missing keys give Bundle's defaults: -1 for the id, 0 or null for the rest.
        this.id = bundle.getLong("id", -1L);
        this.name = bundle.getString("name");
        // Decoded again from the PNG bytes, so the bitmap is a new object, not the one that was
        // written.
        setImage(bundle.getByteArray("image"));
        this.type = bundle.getString("type");
        this.brand = bundle.getString("brand");
        this.model = bundle.getString("model");
        this.inUse = bundle.getLong("inuse");
        this.additional = bundle.getDouble("additional");
        this.notify = bundle.getDouble("notify");
        this.status = bundle.getInt("status");
        this.version = bundle.getLong("version");
        this.uuid = bundle.getString("uuid");
        this.retiredDate = bundle.getLong("retireddate");
        this.notificationDate = bundle.getLong("notificationdate");
        ArrayList<Integer> sports = bundle.getIntegerArrayList("sports");
        // Keeps the empty default list when the bundle has no sports.
        if (sports != null) {
            this.sportIds = sports;
        }
        this.usageTime = bundle.getLong("usagetime");
        this.usageDistance = bundle.getDouble("usagedistance");
        this.usageAscent = bundle.getDouble("usageascent");
        this.usageDescent = bundle.getDouble("usagedescent");
        this.distance = bundle.getDouble("distance");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("id", this.id);
        bundle.putString("name", this.name);
        // Null when there is no image, which setImage reads back as no image.
        bundle.putByteArray("image", getImageBytes());
        bundle.putString("type", this.type);
        bundle.putString("brand", this.brand);
        bundle.putString("model", this.model);
        bundle.putLong("inuse", this.inUse);
        bundle.putDouble("additional", this.additional);
        bundle.putDouble("notify", this.notify);
        bundle.putInt("status", this.status);
        bundle.putLong("version", this.version);
        bundle.putString("uuid", this.uuid);
        bundle.putLong("retireddate", this.retiredDate);
        bundle.putLong("notificationdate", this.notificationDate);
        bundle.putIntegerArrayList("sports", this.sportIds);
        bundle.putLong("usagetime", this.usageTime);
        bundle.putDouble("usagedistance", this.usageDistance);
        bundle.putDouble("usageascent", this.usageAscent);
        bundle.putDouble("usagedescent", this.usageDescent);
        bundle.putDouble("distance", this.distance);
        return bundle;
    }

    /** Sets the image from its stored bytes; null or undecodable bytes leave none. */
    public void setImage(byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot read, which also leaves no image.
        this.image = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The image as PNG bytes, or null without one. */
    public byte[] getImageBytes() {
        if (this.image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the pixels survive the round
        // trip.
        this.image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public boolean containsSport(int sportId) {
        // contains gets a boxed Integer and compares by value, so 3 finds sport 3, not the element
        // at index 3; a null list counts as no sports.
        return this.sportIds != null && this.sportIds.contains(sportId);
    }
}
