// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.natives;

// The view ids of a self-render layout: layout, title, description, CTA, icon, main image, media
// view, group images 1 to 3.
public class WMViewBinder {
    private final int[] mIds;

    private WMViewBinder(int[] ids) {
        mIds = ids;
    }

    public static class Builder {
        private final int[] mIds = new int[10];

        public Builder(int layoutId) {
            mIds[0] = layoutId;
        }

        private Builder set(int index, int id) {
            mIds[index] = id;
            return this;
        }

        public Builder titleId(int id) {
            return set(1, id);
        }

        public Builder descriptionTextId(int id) {
            return set(2, id);
        }

        public Builder callToActionId(int id) {
            return set(3, id);
        }

        public Builder iconImageId(int id) {
            return set(4, id);
        }

        public Builder mainImageId(int id) {
            return set(5, id);
        }

        public Builder mediaViewIdId(int id) {
            return set(6, id);
        }

        public Builder groupImage1Id(int id) {
            return set(7, id);
        }

        public Builder groupImage2Id(int id) {
            return set(8, id);
        }

        public Builder groupImage3Id(int id) {
            return set(9, id);
        }

        public WMViewBinder build() {
            return new WMViewBinder(mIds.clone());
        }
    }
}
