package com.melnoto.types;

/**
 * 显示状态
 * IS：正在进行
 * ANNOUNCED：已经公布
 * WHOLE：所有
 */
public enum ShowState {
    /**
     * WHOLE covers both other states and is not a third distinct state.
     */
    IS, ANNOUNCED, WHOLE
}
