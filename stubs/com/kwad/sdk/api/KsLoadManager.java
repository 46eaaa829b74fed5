// Stand-in for the Kuaishou SDK's KsLoadManager: loads content pages.
package com.kwad.sdk.api;

public interface KsLoadManager {
    KsContentPage loadContentPage(KsScene scene);
}
