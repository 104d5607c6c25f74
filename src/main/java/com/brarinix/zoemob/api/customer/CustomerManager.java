/*
 * Batches customer writes through a CustomerDao: add only holds each row, and a single save()
 * commits every row held for the customers table, so save() has to run before getCustomer can see
 * any added customer.
 */
package com.brarinix.zoemob.api.customer;

import android.content.Context;

import com.brarinix.zoemob.api.db.CustomerDao;
import com.brarinix.zoemob.api.db.CustomerProfile;

/**
 * The stored customers. add holds a customer until save() stores every one added.
 */
public final class CustomerManager {

  private final CustomerDao customerDao;

  CustomerManager(Context context) {
    customerDao = new CustomerDao(context);
  }

  public long add(CustomerProfile customer) {
    customerDao.open();
    return customerDao.insert(customer);
  }

  public void save() {
    customerDao.open();
    customerDao.commit();
  }

  /**
   * @return the customer of that id, or null.
   */
  public CustomerProfile getCustomer(long id) {
    customerDao.open();
    return customerDao.getById(id);
  }
}
