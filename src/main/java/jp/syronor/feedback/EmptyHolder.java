/*
 * Final class with no fields or methods.
 */
package jp.syronor.feedback;

public final class EmptyHolder {
}
