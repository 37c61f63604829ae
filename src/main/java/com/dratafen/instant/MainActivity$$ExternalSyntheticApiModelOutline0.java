/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.dratafen.instant;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
