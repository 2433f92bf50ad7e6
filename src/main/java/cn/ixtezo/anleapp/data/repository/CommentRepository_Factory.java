/*
 * Supplies CommentRepository objects by taking a CommentApi from the stored provider and passing
 * it to the constructor through newInstance. The static create() wraps a provider into a factory.
 */
package cn.ixtezo.anleapp.data.repository;

import cn.ixtezo.anleapp.data.api.CommentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentRepository_Factory implements Factory<CommentRepository> {
  private final Provider<CommentApi> commentApiProvider;

  public CommentRepository_Factory(Provider<CommentApi> commentApiProvider) {
    this.commentApiProvider = commentApiProvider;
  }

  @Override
  public CommentRepository get() {
    // Each call yields a fresh repository built around whatever the provider returns at that
    // moment.
    return newInstance(commentApiProvider.get());
  }

  public static CommentRepository_Factory create(Provider<CommentApi> commentApiProvider) {
    return new CommentRepository_Factory(commentApiProvider);
  }

  public static CommentRepository newInstance(CommentApi commentApi) {
    return new CommentRepository(commentApi);
  }
}
