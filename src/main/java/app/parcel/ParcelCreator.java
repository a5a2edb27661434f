package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.TokenData;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import insets.InsetsController;

import state.ParcelableInt;

import result.ResultBundle;

import common.ErrorResult;
import common.TokenEntry;

import value.IntValue;

import service.AccountRequest;
import service.BinderRequest;
import service.ClientSettings;
import service.ConfigUpdate;
import service.ConnectionOptions;
import service.FeatureList;
import service.ResponseData;
import service.ServiceRequest;

import writer.ParcelWriter;

/**
 * Shared creator for several parcelable types; {@code kind} selects which type is read or allocated.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    // Writes a ServiceRequest as a header-framed object with numbered fields.
    public static void write(ServiceRequest instance, Parcel out, int flags) {
        int outStart = ParcelWriter.beginHeader(out, 20293);
        int version = instance.version;
        ParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(version);
        int clientVersion = instance.clientVersion;
        ParcelWriter.writeHeader(out, 2, 4);
        out.writeInt(clientVersion);
        int apiVersion = instance.apiVersion;
        ParcelWriter.writeHeader(out, 3, 4);
        out.writeInt(apiVersion);
        ParcelWriter.writeString(out, 4, instance.name);
        IBinder binder = instance.binder;
        if (binder != null) {
            int binderStart = ParcelWriter.beginHeader(out, 5);
            out.writeStrongBinder(binder);
            ParcelWriter.finishHeader(out, binderStart);
        }
        ParcelWriter.writeTypedArray(out, 6, instance.scopes, flags);
        ParcelWriter.writeBundle(out, 7, instance.extras);
        ParcelWriter.writeParcelable(out, 8, instance.account, flags);
        ParcelWriter.writeTypedArray(out, 10, instance.tokenEntries, flags);
        ParcelWriter.writeTypedArray(out, 11, instance.extraTokenEntries, flags);
        boolean isIdTokenRequested = instance.isIdTokenRequested;
        ParcelWriter.writeHeader(out, 12, 4);
        out.writeInt(isIdTokenRequested ? 1 : 0);
        int accountTheme = instance.accountTheme;
        ParcelWriter.writeHeader(out, 13, 4);
        out.writeInt(accountTheme);
        boolean isSsbRequested = instance.isSsbRequested;
        ParcelWriter.writeHeader(out, 14, 4);
        out.writeInt(isSsbRequested ? 1 : 0);
        ParcelWriter.writeString(out, 15, instance.label);
        ParcelWriter.finishHeader(out, outStart);
    }

    @Override
    public final Object[] newArray(int size) {
        switch(this.kind) {
            case 0:
                return new TokenData[size];
            case 1:
                return new ParcelableInt[size];
            case 2:
                return new ResultBundle[size];
            case 3:
                return new SignInConfiguration[size];
            case 4:
                return new ErrorResult[size];
            case 5:
                return new TokenEntry[size];
            case 6:
                return new IntValue[size];
            case 7:
                return new FeatureList[size];
            case 8:
                return new ClientSettings[size];
            case 9:
                return new AccountRequest[size];
            case 10:
                return new BinderRequest[size];
            case 11:
                return new ConnectionOptions[size];
            case 12:
                return new ResponseData[size];
            case 13:
                return new ConfigUpdate[size];
            default:
                return new ServiceRequest[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch(this.kind) {
            case 0:
                int dataEnd = InsetsController.validateObjectHeader(parcel);
                int flags = 0;
                String accessToken = null;
                Long expiryTime = null;
                boolean isBrowserless = false;
                ArrayList<String> grantedScopes = null;
                String username = null;
                boolean isNested = false;
                while (parcel.dataPosition() < dataEnd) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            flags = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            accessToken = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\u0003':
                            fieldId = InsetsController.readSize(parcel, fieldId);
                            if (fieldId == 0) {
                                expiryTime = null;
                            } else {
                                InsetsController.requireSize(parcel, fieldId, 8);
                                expiryTime = Long.valueOf(parcel.readLong());
                            }
                            break;
                        case '\u0004':
                            isBrowserless = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0005':
                            isNested = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0006':
                            int pos = InsetsController.readSize(parcel, fieldId);
                            int end = parcel.dataPosition();
                            if (pos == 0) {
                                grantedScopes = null;
                            } else {
                                grantedScopes = parcel.createStringArrayList();
                                parcel.setDataPosition(end + pos);
                            }
                            break;
                        case '\u0007':
                            username = InsetsController.createString(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd);
                return new TokenData(flags, accessToken, expiryTime, isBrowserless, isNested, grantedScopes, username);
            case 1:
                ParcelableInt instance = new ParcelableInt(parcel);
                instance.value = parcel.readInt();
                return instance;
            case 2:
                int dataEnd1 = InsetsController.validateObjectHeader(parcel);
                Bundle bundle = null;
                int isResponsible = 0;
                int status = 0;
                while (parcel.dataPosition() < dataEnd1) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            status = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            isResponsible = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0003':
                            bundle = InsetsController.createBundle(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd1);
                return new ResultBundle(status, isResponsible, bundle);
            case 3:
                int dataEnd2 = InsetsController.validateObjectHeader(parcel);
                String targetPackage = null;
                GoogleSignInOptions signInOptions = null;
                while (parcel.dataPosition() < dataEnd2) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0002':
                            targetPackage = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\u0005':
                            signInOptions = (GoogleSignInOptions) InsetsController.createParcelable(parcel, fieldId, GoogleSignInOptions.CREATOR);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd2);
                return new SignInConfiguration(targetPackage, signInOptions);
            case 4:
                int dataEnd3 = InsetsController.validateObjectHeader(parcel);
                PendingIntent pendingIntent = null;
                String errorMessage = null;
                Integer statusCode = null;
                int errorVersion = 0;
                int errorCode = 0;
                while (parcel.dataPosition() < dataEnd3) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            errorVersion = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            errorCode = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0003':
                            pendingIntent = (PendingIntent) InsetsController.createParcelable(parcel, fieldId, PendingIntent.CREATOR);
                            break;
                        case '\u0004':
                            errorMessage = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\u0005':
                            fieldId = InsetsController.readSize(parcel, fieldId);
                            if (fieldId == 0) {
                                statusCode = null;
                            } else {
                                InsetsController.requireSize(parcel, fieldId, 4);
                                statusCode = Integer.valueOf(parcel.readInt());
                            }
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd3);
                return new ErrorResult(errorVersion, errorCode, pendingIntent, errorMessage, statusCode);
            case 5:
                int dataEnd4 = InsetsController.validateObjectHeader(parcel);
                String entryName = null;
                int entryCode = 0;
                boolean isLegacy = false;
                long entryValue = -1;
                while (parcel.dataPosition() < dataEnd4) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            entryName = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\u0002':
                            entryCode = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0003':
                            InsetsController.requireFieldSize(parcel, fieldId, 8);
                            entryValue = parcel.readLong();
                            break;
                        case '\u0004':
                            isLegacy = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd4);
                return new TokenEntry(entryName, entryCode, entryValue, isLegacy);
            case 6:
                IntValue instance0 = new IntValue(parcel);
                instance0.value = (Integer) parcel.readValue(IntValue.class.getClassLoader());
                return instance0;
            case 7:
                int dataEnd5 = InsetsController.validateObjectHeader(parcel);
                int version = 0;
                ArrayList clientList = null;
                while (parcel.dataPosition() < dataEnd5) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            version = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            clientList = InsetsController.createTypedList(parcel, fieldId, ClientSettings.CREATOR);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd5);
                return new FeatureList(clientList, version);
            case 8:
                int dataEnd6 = InsetsController.validateObjectHeader(parcel);
                int clientId = 0;
                int sessionId = 0;
                int endpointCount = 0;
                int debugLogin = 0;
                long logoutTimeMicros = 0;
                long loginTimeMicros = 0;
                String loginType = null;
                String loginInfo = null;
                int apiVersion = -1;
                while (parcel.dataPosition() < dataEnd6) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            clientId = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            sessionId = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0003':
                            endpointCount = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0004':
                            InsetsController.requireFieldSize(parcel, fieldId, 8);
                            logoutTimeMicros = parcel.readLong();
                            break;
                        case '\u0005':
                            InsetsController.requireFieldSize(parcel, fieldId, 8);
                            loginTimeMicros = parcel.readLong();
                            break;
                        case '\u0006':
                            loginType = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\u0007':
                            loginInfo = InsetsController.createString(parcel, fieldId);
                            break;
                        case '\b':
                            debugLogin = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\t':
                            apiVersion = InsetsController.readInt(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd6);
                return new ClientSettings(clientId, sessionId, endpointCount, logoutTimeMicros, loginTimeMicros, loginType, loginInfo, debugLogin, apiVersion);
            case 9:
                int dataEnd7 = InsetsController.validateObjectHeader(parcel);
                int apiVersion1 = 0;
                Account accountInfo = null;
                int sessionId1 = 0;
                GoogleSignInAccount signInAccount = null;
                while (parcel.dataPosition() < dataEnd7) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            apiVersion1 = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            accountInfo = (Account) InsetsController.createParcelable(parcel, fieldId, Account.CREATOR);
                            break;
                        case '\u0003':
                            sessionId1 = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0004':
                            signInAccount = (GoogleSignInAccount) InsetsController.createParcelable(parcel, fieldId, GoogleSignInAccount.CREATOR);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd7);
                return new AccountRequest(apiVersion1, accountInfo, sessionId1, signInAccount);
            case 10:
                int dataEnd8 = InsetsController.validateObjectHeader(parcel);
                int readInt = 0;
                boolean firstFlag = false;
                boolean secondFlag = false;
                IBinder binder = null;
                ErrorResult errorResult = null;
                while (parcel.dataPosition() < dataEnd8) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            readInt = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            int pos0 = InsetsController.readSize(parcel, fieldId);
                            int end0 = parcel.dataPosition();
                            if (pos0 == 0) {
                                binder = null;
                            } else {
                                binder = parcel.readStrongBinder();
                                parcel.setDataPosition(end0 + pos0);
                            }
                            break;
                        case '\u0003':
                            errorResult = (ErrorResult) InsetsController.createParcelable(parcel, fieldId, ErrorResult.CREATOR);
                            break;
                        case '\u0004':
                            firstFlag = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0005':
                            secondFlag = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd8);
                return new BinderRequest(readInt, binder, errorResult, firstFlag, secondFlag);
            case 11:
                int dataEnd9 = InsetsController.validateObjectHeader(parcel);
                int version0 = 0;
                int connectTimeoutMicros = 0;
                int readTimeoutMicros = 0;
                boolean useHttps = false;
                boolean useSsl = false;
                while (parcel.dataPosition() < dataEnd9) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            version0 = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0002':
                            useHttps = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0003':
                            useSsl = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0004':
                            connectTimeoutMicros = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0005':
                            readTimeoutMicros = InsetsController.readInt(parcel, fieldId);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd9);
                return new ConnectionOptions(version0, connectTimeoutMicros, readTimeoutMicros, useHttps, useSsl);
            case 12:
                int dataEnd10 = InsetsController.validateObjectHeader(parcel);
                Bundle authorization = null;
                ConfigUpdate configUpdate = null;
                int endpointIndex = 0;
                TokenEntry[] hostnames = null;
                while (parcel.dataPosition() < dataEnd10) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            authorization = InsetsController.createBundle(parcel, fieldId);
                            break;
                        case '\u0002':
                            hostnames = (TokenEntry[]) InsetsController.createTypedArray(parcel, fieldId, TokenEntry.CREATOR);
                            break;
                        case '\u0003':
                            endpointIndex = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0004':
                            configUpdate = (ConfigUpdate) InsetsController.createParcelable(parcel, fieldId, ConfigUpdate.CREATOR);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd10);
                ResponseData instance1 = new ResponseData();
                instance1.extras = authorization;
                instance1.tokenEntries = hostnames;
                instance1.statusCode = endpointIndex;
                instance1.configUpdate = configUpdate;
                return instance1;
            case 13:
                int dataEnd13 = InsetsController.validateObjectHeader(parcel);
                ConnectionOptions updateOptions = null;
                int[] firstValues = null;
                int[] secondValues = null;
                boolean firstUpdateFlag = false;
                boolean secondUpdateFlag = false;
                int updateCount = 0;
                while (parcel.dataPosition() < dataEnd13) {
                    int fieldId = parcel.readInt();
                    switch((char) fieldId) {
                        case '\u0001':
                            updateOptions = (ConnectionOptions) InsetsController.createParcelable(parcel, fieldId, ConnectionOptions.CREATOR);
                            break;
                        case '\u0002':
                            firstUpdateFlag = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0003':
                            secondUpdateFlag = InsetsController.readBoolean(parcel, fieldId);
                            break;
                        case '\u0004':
                            int pos1 = InsetsController.readSize(parcel, fieldId);
                            int end1 = parcel.dataPosition();
                            if (pos1 == 0) {
                                firstValues = null;
                            } else {
                                firstValues = parcel.createIntArray();
                                parcel.setDataPosition(end1 + pos1);
                            }
                            break;
                        case '\u0005':
                            updateCount = InsetsController.readInt(parcel, fieldId);
                            break;
                        case '\u0006':
                            int pos2 = InsetsController.readSize(parcel, fieldId);
                            int end2 = parcel.dataPosition();
                            if (pos2 == 0) {
                                secondValues = null;
                            } else {
                                secondValues = parcel.createIntArray();
                                parcel.setDataPosition(end2 + pos2);
                            }
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, fieldId);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd13);
                return new ConfigUpdate(updateOptions, firstUpdateFlag, secondUpdateFlag, firstValues, updateCount, secondValues);
            default:
                int dataEnd11 = InsetsController.validateObjectHeader(parcel);
                Bundle extras = new Bundle();
                Scope[] clientSettings = ServiceRequest.DEFAULT_SCOPES;
                TokenEntry[] loginInfo0 = ServiceRequest.DEFAULT_TOKEN_ENTRIES;
                String password = null;
                IBinder tag = null;
                Account passwordAccount = null;
                String email = null;
                TokenEntry[] newEndpoints = loginInfo0;
                int debugBackend = 0;
                int protocolVersion = 0;
                int authTypeOrdinal = 0;
                boolean autoGenerateIdToken = false;
                int maxRetryExponent = 0;
                boolean useBackup = false;
                while (parcel.dataPosition() < dataEnd11) {
                    int readInt0 = parcel.readInt();
                    switch((char) readInt0) {
                        case '\u0001':
                            debugBackend = InsetsController.readInt(parcel, readInt0);
                            break;
                        case '\u0002':
                            protocolVersion = InsetsController.readInt(parcel, readInt0);
                            break;
                        case '\u0003':
                            authTypeOrdinal = InsetsController.readInt(parcel, readInt0);
                            break;
                        case '\u0004':
                            email = InsetsController.createString(parcel, readInt0);
                            break;
                        case '\u0005':
                            int pos = InsetsController.readSize(parcel, readInt0);
                            int end = parcel.dataPosition();
                            if (pos == 0) {
                                tag = null;
                            } else {
                                tag = parcel.readStrongBinder();
                                parcel.setDataPosition(end + pos);
                            }
                            break;
                        case '\u0006':
                            clientSettings = (Scope[]) InsetsController.createTypedArray(parcel, readInt0, Scope.CREATOR);
                            break;
                        case '\u0007':
                            extras = InsetsController.createBundle(parcel, readInt0);
                            break;
                        case '\b':
                            passwordAccount = (Account) InsetsController.createParcelable(parcel, readInt0, Account.CREATOR);
                            break;
                        case '\n':
                            loginInfo0 = (TokenEntry[]) InsetsController.createTypedArray(parcel, readInt0, TokenEntry.CREATOR);
                            break;
                        case '\u000b':
                            newEndpoints = (TokenEntry[]) InsetsController.createTypedArray(parcel, readInt0, TokenEntry.CREATOR);
                            break;
                        case '\f':
                            autoGenerateIdToken = InsetsController.readBoolean(parcel, readInt0);
                            break;
                        case '\r':
                            maxRetryExponent = InsetsController.readInt(parcel, readInt0);
                            break;
                        case '\u000e':
                            useBackup = InsetsController.readBoolean(parcel, readInt0);
                            break;
                        case '\u000f':
                            password = InsetsController.createString(parcel, readInt0);
                            break;
                        default:
                            InsetsController.skipUnknownField(parcel, readInt0);
                    }
                }
                InsetsController.ensureAtEnd(parcel, dataEnd11);
                return new ServiceRequest(debugBackend, protocolVersion, authTypeOrdinal, email, tag, clientSettings, extras, passwordAccount, loginInfo0, newEndpoints, autoGenerateIdToken, maxRetryExponent, useBackup, password);
        }
    }
}
