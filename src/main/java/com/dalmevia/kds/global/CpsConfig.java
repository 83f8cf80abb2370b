/*
 * Holds the SDK's configuration (game id, game secret, callback id, and offline, debug and push
 * flags) and lets Android pass it between components as a Parcelable. Every field is volatile, so
 * a value set on one thread is seen by readers on another. writeToParcel and the Parcel
 * constructor must handle the six values in the same order. If they differ, a rebuilt copy
 * silently gets the wrong values in the wrong fields.
 */
package com.dalmevia.kds.global;

import android.os.Parcel;
import android.os.Parcelable;

public class CpsConfig implements Parcelable
{
    private volatile String gameId;
    private volatile String gameSecret;
    private volatile String callbackId;
    private volatile boolean offlineEnable;
    private volatile boolean debug;
    /**
     * Starts false, and no getter or setter here changes it. Only the Parcel constructor assigns
     * it, so it survives a parcel round trip.
     */
    private volatile boolean pushDisable = false;


    /**
     * Android uses this to rebuild instances from a Parcel, and it hands the work to the protected
     * Parcel constructor.
     */
    public final static Creator<CpsConfig> CREATOR = new Creator<CpsConfig>()
    {
        @Override
        public CpsConfig createFromParcel(Parcel source)
        {
            return new CpsConfig( source );
        }

        @Override
        public CpsConfig[] newArray( int size )
        {
            return new CpsConfig[size];
        }
    };


    public CpsConfig()
    {

    }


    /**
     * Reads three strings and then three bytes, in exactly the order writeToParcel wrote them. Any
     * nonzero byte becomes true, so a written 1 reads back as true.
     */
    protected CpsConfig( Parcel in )
    {
        gameId = in.readString();
        gameSecret = in.readString();
        callbackId = in.readString();
        offlineEnable = in.readByte() != 0;
        debug = in.readByte() != 0;
        pushDisable = in.readByte() != 0;
    }


    /***
     * 构造配置信息
     * @param gameId        游戏ID
     * @param gameSecret    加密秘钥
     * @param offlineEnable 是否需要开启离线模式
     */
    public CpsConfig( String gameId, String gameSecret, boolean offlineEnable )
    {
        // The other fields keep their defaults here: callbackId stays null, and debug and
        // pushDisable stay false.
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.offlineEnable = offlineEnable;
    }

    public String getGameId()
    {
        return gameId;
    }

    public void setGameId( String gameId )
    {
        this.gameId = gameId;
    }

    public String getCallbackId()
    {
        return callbackId;
    }

    public void setCallbackId( String callbackId )
    {
        this.callbackId = callbackId;
    }

    public boolean isOfflineEnable()
    {
        return offlineEnable;
    }

    public void setOfflineEnable( boolean offlineEnable )
    {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug( boolean debug )
    {
        this.debug = debug;
    }

    @Override
    public String toString()
    {
        return "FFConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", callbackId='" + callbackId + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", pushDisable=" + pushDisable +
                '}';
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( gameId );
        dest.writeString( gameSecret );
        dest.writeString( callbackId );
        // Parcel has no single boolean write that pairs with readByte, so each flag is stored as a
        // byte, 1 for true and 0 for false.
        dest.writeByte( offlineEnable ? (byte) 1 : 0 );
        dest.writeByte( debug ? (byte) 1 : 0 );
        dest.writeByte( pushDisable ? (byte) 1 : 0 );
    }
}
