/*
 * Three possible outcomes of looking up a runtime permission.
 */
package com.renrinex.parent.im.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
