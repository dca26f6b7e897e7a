// Stand-in for the host (net.minecraft.client.Options), written for this project; not the real host code.
package net.minecraft.client;

public class Options {
    public Options() {
    }

    public KeyMapping[] f_92059_;

    public void m_92157_(CameraType p0) {
    }

    public CameraType m_92176_() {
        return null;
    }
}
