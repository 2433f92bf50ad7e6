/*
 * Declares one method that injects dependencies into an existing MusicPlaybackService.
 */
package cn.ixtezo.anleapp.service;

public interface MusicPlaybackService_GeneratedInjector {
  void injectMusicPlaybackService(MusicPlaybackService musicPlaybackService);
}
