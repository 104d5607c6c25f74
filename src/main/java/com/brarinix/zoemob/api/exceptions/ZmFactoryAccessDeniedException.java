/*
 * A checked exception that carries only a message, so callers of a factory that throws it must
 * catch or declare it.
 */
package com.brarinix.zoemob.api.exceptions;

/**
 * Thrown by DaoFactory when it cannot hand out a DAO (no context to open the database with).
 */
public final class ZmFactoryAccessDeniedException extends Exception {

  public ZmFactoryAccessDeniedException(String message) {
    super(message);
  }
}
