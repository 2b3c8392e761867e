-- Data source university1 (login admin/secret), wrapped by the data peers of the peer programs.
create table if not exists staff (id int primary key, name varchar(40));
insert into staff values (1, 'Alice'), (2, 'Bob'), (3, 'Carol') on conflict do nothing;
