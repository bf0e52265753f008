package cn.com.pc.framwork.module.imageloader;

/**
 * How ImageLoader shows an image: the default image (shown while loading and on failure), the
 * fit (1 = CENTER_CROP, 2 = CENTER_INSIDE, anything else = as loaded), the rounding and the
 * network policy.
 */
public class ImageLoaderConfig {

    public enum NetworkPolicy {
        /** Only what the caches hold; nothing is fetched. */
        OFFLINE
    }

    private int defResId;
    private int fixType;
    private RoundedTransformationBuilder roundedTransformationBuilder;
    private NetworkPolicy networkPolicy;

    private ImageLoaderConfig() {
    }

    public int getDefResId() {
        return defResId;
    }

    public int getFixType() {
        return fixType;
    }

    RoundedTransformationBuilder getRoundedTransformationBuilder() {
        return roundedTransformationBuilder;
    }

    NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public void setNetworkPolicies(NetworkPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }

    public static class Builder {
        private final ImageLoaderConfig config = new ImageLoaderConfig();

        public Builder setImageDefault(int defResId) {
            config.defResId = defResId;
            return this;
        }

        public Builder setFixType(int fixType) {
            config.fixType = fixType;
            return this;
        }

        public Builder setRoundedTransformationBuilder(RoundedTransformationBuilder roundedTransformationBuilder) {
            config.roundedTransformationBuilder = roundedTransformationBuilder;
            return this;
        }

        public ImageLoaderConfig build() {
            return config;
        }
    }
}
