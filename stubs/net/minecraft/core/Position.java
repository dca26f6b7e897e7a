// Stand-in for the host (net.minecraft.core.Position), written for this project; not the real host code.
package net.minecraft.core;

public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
