/*
 * Maps a request type to a fresh parameter object. The eagerly created singleton's
 * getQtParamsByRequestType switches on the enum and returns a new subclass instance for each
 * listed type. Every other type gets a plain QTBaseParam with page 1 and size 30. Because each
 * call builds a new object, callers can change the result without affecting other requests.
 */
package fm.qingting.sdk;

import fm.qingting.common.QTBaseParam;
import fm.qingting.exception.QtException;
import fm.qingting.sdk.params.v6.QTAllChannelsParam;
import fm.qingting.sdk.params.v6.QTCategoryAttrParam;
import fm.qingting.sdk.params.v6.QTFilteredChannelsParam;
import fm.qingting.sdk.params.v6.QTLiveChannelParam;
import fm.qingting.sdk.params.v6.QTLiveProgramsParam;
import fm.qingting.sdk.params.v6.QTOnDemandChannelParam;
import fm.qingting.sdk.params.v6.QTOnDemandProgramsParam;
import fm.qingting.sdk.params.v6.QTProgramDetailParam;
import fm.qingting.sdk.params.v6.QTSearchParam;

public class QTParamFactory {

	/**
	 * Created at class load, so getInstance needs no locking and always returns this one object.
	 */
	private static QTParamFactory instance = new QTParamFactory();

	private QTParamFactory() {

	}

	/**
	 * Return the factory instance.
	 * 
	 * @return {@link QTParamFactory}
	 */
	public static QTParamFactory getInstance() {

		return instance;

	}

	/**
	 * Return the proper parameter instance according to request type.
	 * 
	 * @param requestType
	 *            {@link QTRequest.RequestType}
	 * @param version
	 *            {@link QTRequest.RequestVersion}
	 * @return {@link QTBaseParam}
	 * @throws QtException 
	 */
	public QTBaseParam getQtParamsByRequestType(QTRequest.RequestType requestType,
			QTRequest.RequestVersion version) throws QtException {

		QTBaseParam tmpParam = null;

			// A null requestType makes the enum switch throw NullPointerException, per the
			// language rules.
			switch (requestType) {
			case GET_LIVE_CHANNEL_DETAIL:
				tmpParam = new QTLiveChannelParam();
				break;
			case GET_CATEGORY_ATTR:
				tmpParam = new QTCategoryAttrParam();
				break;
			case GET_ON_DEMAND_CHANNEL_DETAIL:
				tmpParam = new QTOnDemandChannelParam();
				break;
			case GET_ALL_CHANNELS:
				tmpParam = new QTAllChannelsParam();
				break;
			case GET_FILTERED_CHANNELS:
				tmpParam = new QTFilteredChannelsParam();
				break;
			case GET_ON_DEMAND_PROGRAMS:
				tmpParam = new QTOnDemandProgramsParam();
				break;
			case GET_PROGRAM_DETAIL:
				tmpParam = new QTProgramDetailParam();
				break;
			case GET_LIVE_PROGRAMS:
				tmpParam = new QTLiveProgramsParam();
				break;
			case SEARCH:
				tmpParam = new QTSearchParam();
				break;
			default:
				// Any type not listed above falls back to the base paging parameters instead of
				// returning null.
				tmpParam = new QTBaseParam();
			}

		return tmpParam;
	}
}
