/*
 * Declares an empty final class with no members.
 */
package jp.syronor.activation;

public final class ActivationStub {
}
