// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry here serves: a paging banner, called members only.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
