// Stand-in for the Kuaishou SDK's KsScene: which ad/content position a load asks for.
package com.kwad.sdk.api;

public class KsScene {
    public static class Builder {
        public Builder(long posId) {
        }

        public KsScene build() {
            return new KsScene();
        }
    }
}
