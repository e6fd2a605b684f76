/*
 * Gift points of sale with numeric ids 1 to 4 and settings label resources, looked up by id
 * through getById.
 */
package com.ixbevio.models.enums;

import com.ixbevio.R;

public enum GiftPOC {
    Axion(1L, R.string.settings_gift_axion),
    Carrefour(2L, R.string.settings_gift_carrefour),
    Hoyts(3L, R.string.settings_gift_hoyts),
    Freddo(4L, R.string.settings_gift_freddo);

    private Long id;
    private int translation;

    GiftPOC(Long id, int translation) {
        this.id = id;
        this.translation = translation;
    }

    public Long getId() {
        return id;
    }

    public int getTranslation() {
        return translation;
    }

    /**
     * Each boxed Long id is compared with the primitive argument through equals, which autoboxes
     * the argument so that values are compared; an id outside 1 to 4 falls back to Freddo, the
     * same constant that id 4 returns.
     */
    public static GiftPOC getById(long id) {
        if (GiftPOC.Axion.getId().equals(id)) return GiftPOC.Axion;
        if (GiftPOC.Carrefour.getId().equals(id)) return GiftPOC.Carrefour;
        if (GiftPOC.Hoyts.getId().equals(id)) return GiftPOC.Hoyts;
        if (GiftPOC.Freddo.getId().equals(id)) return GiftPOC.Freddo;
        return GiftPOC.Freddo;
    }
}
