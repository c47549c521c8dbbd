/*
 * Enums that pair each recorder setting key, video codec, audio codec and quality level with a
 * fixed integer code read through getValue(). Each constructor stores its code in m_value; codes
 * start at 0 and follow declaration order, so they equal ordinal() now, but only getValue() keeps
 * the same number if constants are reordered.
 */
package com.solvaza;

public class NativeStruct
{
	public enum RecorderKey
	{
		/**
		 * Codes 0 to 9 are video settings and 10 to 14 are audio settings, so both groups share
		 * one numeric key range.
		 */
		VideoCodecIdKey(0),						// 0
		VideoWidthKey(1),						// 1
		VideoHeightKey(2),						// 2
		VideoFormatKey(3),						// 3
		VideoStrategyKey(4),					// 4
		VideoQualityKey(5),						// 5
		VideoGopSizeKey(6),						// 6
		VideoBpsKey(7),                         // 7
        VideoFpsKey(8),                         // 8
		VideoAlignKey(9),                       // 9
		AudioCodecIdKey(10),					// 10
		AudioSampleRateKey(11),                 // 11
		AudioChannelsKey(12),                   // 12
		AudioFormatKey(13),						// 13
		AudioBitRateKey(14);					// 14
		
		int m_value;
		
		RecorderKey(int value){
	        this.m_value = value;
	    }

		public int getValue() {
			return m_value;
		}
	}
	
	public enum VideoCodecIdValue
	{
		H264Codec(0);		// 0

        int m_value;
		
		VideoCodecIdValue(int value){
	        this.m_value = value;
	    }

		public int getValue() {
			return m_value;
		}
	};

	public enum AudioCodecIdValue
	{
		AAC(0),		//0
		PCM(1);		//1
		
		int m_value;
		
		AudioCodecIdValue(int value){
	        this.m_value = value;
	    }

		public int getValue() {
			return m_value;
		}
	};

	public enum QualityValue
	{
		Super(0),			//0
		High(1),			//1
		Meidan(2),			//2
		Low(3);				//3
		
		int m_value;
		
		QualityValue(int value){
	        this.m_value = value;
	    }

		public int getValue() {
			return m_value;
		}
	};
}
