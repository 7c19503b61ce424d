// Plain stand-in for the ad SDK's ad space: the id of the place an ad is shown in.
package com.ak.torch.shell.base;

public class TorchAdSpace {
    private final String mAdSpaceId;

    public TorchAdSpace(String adSpaceId) {
        mAdSpaceId = adSpaceId;
    }

    public String getAdSpaceId() {
        return mAdSpaceId;
    }
}
