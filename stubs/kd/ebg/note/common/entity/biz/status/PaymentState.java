/*
 * Stand-in for the host platform's payment states of an item.
 */
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    UNKNOWN, SUBMITED, SUCCESS, FAIL
}
