/*
 * Holds one behavioral task whose provider is kept as raw text and turned into a BehaviorProvider
 * on each getProviderType call. Each constant carries the stored name it matches, so changing that
 * string stops saved values from matching.
 */
package com.qualevik.daonlab.model.landalio_task;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class LandalioTask implements ModelEntityInterface {

    public enum BehaviorProvider {

        DAON_BEHAVIOR("DAON_BEHAVIOURAL"),
        BEHAVIOR_SEC("LANDALIO");
        
        private String name;

        BehaviorProvider(String typeName) {
            name = typeName;
        }

        public String getName() {
            return name;
        }

        /**
         * Matching ignores case, so "landalio" gives BEHAVIOR_SEC; null or an unknown name
         * returns null.
         */
        public static BehaviorProvider fromString(String type) {
            if (type != null) {
                for (BehaviorProvider h : BehaviorProvider.values()) {
                    if (type.equalsIgnoreCase(h.getName())) {
                        return h;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public String getStringId() {
        return id;
    }

    public String id = "";
    public String projectTaskId = "";
    public String behavioralProviderType = "";
    /**
     * Starts at -1 rather than 0, unlike the audio task's order.
     */
    public int orderNo = -1;

    /**
     * Returns null when the stored type is null or matches no provider name, so callers must
     * handle null.
     */
    public BehaviorProvider getProviderType(){
        return BehaviorProvider.fromString(this.behavioralProviderType);
    }
}
