/*
 * Declares an empty class with no state or behaviour.
 */
package com.renvozo.oxygen.state;

public class ReservedSlotC {
}
