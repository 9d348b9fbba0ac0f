/*
 * Pairs an AudioEntity with a Language and two int positions, PositionAudio and PositionLanguage,
 * each exposed through a getter and setter with no checks.
 */
package com.taltelin.hohoapp.model;

import com.taltelin.hohoapp.model.appconfigdata.Language;

public class AudioLanguageEntity {
    AudioEntity audioEntity;
    /**
     * Both positions default to 0 until set, so a real 0 cannot be told apart from an unset value.
     */
    int PositionAudio,PositionLanguage;


    Language languageEntity;

    public Language getLanguageEntity() {
        return languageEntity;
    }

    public void setLanguageEntity(Language languageEntity) {
        this.languageEntity = languageEntity;
    }

    public  AudioEntity getAudioEntity() {
        return audioEntity;
    }

    public  int getPositionAudio() {
        return PositionAudio;
    }

    public void setPositionAudio(int positionAudio) {
        PositionAudio = positionAudio;
    }

    public  int getPositionLanguage() {
        return PositionLanguage;
    }

    public void setPositionLanguage(int positionLanguage) {
        PositionLanguage = positionLanguage;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }
}
