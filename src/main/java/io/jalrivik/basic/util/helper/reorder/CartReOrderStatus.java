/*
 * ProductBasicDetailsReOrderHandler picks REMOVED over MODIFIED when both apply.
 */
package io.jalrivik.basic.util.helper.reorder;

/**
 * What happened to a cart line's product since it was added: unchanged, changed, or no longer sold.
 */
public enum CartReOrderStatus {
    UNMODIFIED, MODIFIED, REMOVED
}
