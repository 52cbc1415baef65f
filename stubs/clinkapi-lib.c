/* Stand-in for the maker's native clinkapi-lib, which can't be had: loopback sockets only. */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#define A(t,n,...) t Java_cn_ay_clinkapi_Api_##n(JNIEnv*e,jobject o,##__VA_ARGS__)
#define T(t,n,...) t Java_cn_ay_clinkapi_ApiTest_##n(JNIEnv*e,jobject o,##__VA_ARGS__)
#define U(s) (*e)->GetStringUTFChars(e,s,0)
#define F(s,c) (*e)->ReleaseStringUTFChars(e,s,c)
typedef struct sockaddr_in S;
static S sv;static int on,K,nt,fd[4],L,D,E,N,at;static char B[65536],*G;

static S ad(const char*ip,int p){S a={AF_INET,htons(p)};a.sin_addr.s_addr=inet_addr(ip);return a;}
static S aj(JNIEnv*e,jstring s,int p){const char*c=U(s);S a=ad(c,p);F(s,c);return a;}
static int sk(int t,int p){S a=ad("127.0.0.1",p);int f=socket(AF_INET,t,0);return bind(f,(void*)&a,16)?close(f),-1:f;}
static int pt(int f){S a;socklen_t l=16;return getsockname(f,(void*)&a,&l)?-1:ntohs(a.sin_port);}
static void nw(int j){int n=sk(j&1?SOCK_STREAM:SOCK_DGRAM,0);if(on)close(fd[j]);fd[j]=n;}

/* INIT_DATA: {"nKey":7,"server":"ip:port"} */
A(jint,start,jstring s){
	const char*c=U(s),*k=strstr(c,"\"nKey\""),*v=strstr(c,"\"server\"");char ip[64];int p,r=on||!k||sscanf(k+6," :%d",&K)<1;
	if(!r)sv=v&&sscanf(v+8," : \"%63[^:]:%d",ip,&p)>1?ad(ip,p):(S){0};
	F(s,c);
	if(r)return -1;
	for(int j=0;j<4;j++)nw(j);
	at=time(0);on=1;return 0;}
A(jint,stop){if(!on)return -1;for(int j=0;j<4;j++)close(fd[j]);return on=0;}
A(jint,dunGetRunState){return on?1:-1;}
A(void,dunSetAutoChangePort,jint n){nt=n;}
static int q(JNIEnv*e,jstring t,int k,int i){
	const char*c=U(t);int a=!strcmp(c,"app"),d=!strcmp(c,"dun");F(t,c);
	if(!on||k!=K||!(a|d))return -1;
	if(nt>0&&time(0)-at>=nt){nw(2);nw(3);at=time(0);}
	return pt(fd[i+2*a]);}
A(jint,dunGetCurrentUDPPort,jstring t,jint k){return q(e,t,k,0);}
A(jint,dunGetCurrentTCPPort,jstring t,jint k){return q(e,t,k,1);}
A(jlong,dunGetClientIP){
	S a;socklen_t l=16;int f=socket(AF_INET,SOCK_STREAM,0);
	jlong ip=on&&sv.sin_family&&!connect(f,(void*)&sv,16)&&!getsockname(f,(void*)&a,&l)?ntohl(a.sin_addr.s_addr):0;
	close(f);return ip;}

static int r(int x){if(x<0)E=errno;return x;}
static void*echo(void*p){int c,k;char b[4096];while((c=accept((long)p,0,0))>=0){while((k=read(c,b,4096))>0)write(c,b,k);close(c);}return 0;}
T(jint,startTestServer,jint p){pthread_t t;int f=sk(SOCK_STREAM,p);return f<0||listen(f,8)?r(-1):pthread_create(&t,0,echo,(void*)(long)f);}
T(jint,link,jstring s,jint p){S a=aj(e,s,p);return r(connect(L=socket(AF_INET,SOCK_STREAM,0),(void*)&a,16));}
T(jint,SetSocketBufSzie,jint s){return r(setsockopt(L,SOL_SOCKET,SO_SNDBUF,&s,4)|setsockopt(L,SOL_SOCKET,SO_RCVBUF,&s,4));}
T(jint,ping){return r(write(L,"p",1)+read(L,B,1)>1?0:-1);}
static int io(int n,ssize_t(*f)()){int d=0,k=1;while(d<n&&(k=f(L,B,n-d<4096?n-d:4096))>0)d+=k;return r(d<n?-1:d);}
T(jint,sendData){return io(1024,write);}
T(jint,sendData2,jint n){return io(n,write);}
T(jint,recvData){return io(1024,read);}
T(jint,recvData2,jint n){return io(n,read);}
T(jint,closeLink){return r(close(L));}
T(jstring,getLastErrMsg){return (*e)->NewStringUTF(e,strerror(E));}
T(jint,addLog,jstring m){const char*c=U(m);G=realloc(G,N+strlen(c)+2);N+=sprintf(G+N,"%s\n",c);F(m,c);return N;}
T(jstring,getLog){return (*e)->NewStringUTF(e,N?G:"");}
T(jboolean,emptyLog){return !N;}
T(jint,clearLog){return N=0;}
T(jint,createSocketUDP){return r(pt(D=sk(SOCK_DGRAM,0)));}
T(jint,sendDataUDP,jstring s,jint p,jint n){S a=aj(e,s,p);return r(sendto(D,B,n,0,(void*)&a,16));}
T(jint,recvDataUDP){return r(recv(D,B,sizeof B,0));}
T(jint,closeLinkUDP){return r(close(D));}
