package com.oblato.views;

/**
 * No fields or methods; visible only inside com.oblato.views.
 */
class Placeholder {
}
