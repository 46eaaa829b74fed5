// Stand-in for the Kuaishou SDK's KsContentPage: a content feed page shown as a Fragment.
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

public interface KsContentPage {
    Fragment getFragment();
}
