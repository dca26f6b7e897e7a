/*
 * Enumerates four movement states: IDLE, FOLLOW, WAIT and GOTO.
 */
package com.veldazo.customsoul.entity;

public enum AgentMoveState {
    IDLE,
    FOLLOW,
    WAIT,
    GOTO
}
